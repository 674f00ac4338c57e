/*
 * Replaces the current client screen with a new contest minigame screen built from the received
 * payload; the private constructor leaves only the static open method.
 */
package com.example.companionbonds.client;

import com.example.companionbonds.network.OpenContestMinigamePayload;

import net.minecraft.client.Minecraft;

public final class ContestMinigameScreenOpener {
    private ContestMinigameScreenOpener() {
    }

    public static void open(OpenContestMinigamePayload payload) {
        Minecraft.getInstance().setScreen(new ContestMinigameScreen(payload));
    }
}
