/*
 * Replaces the current client screen with a new contest song editor screen built from the received
 * payload; the private constructor leaves only the static open method.
 */
package com.example.companionbonds.client;

import com.example.companionbonds.network.OpenContestSongEditorPayload;

import net.minecraft.client.Minecraft;

public final class ContestSongEditorScreenOpener {
    private ContestSongEditorScreenOpener() {
    }

    public static void open(OpenContestSongEditorPayload payload) {
        Minecraft.getInstance().setScreen(new ContestSongEditorScreen(payload));
    }
}
