/*
 * Opens the contest stats screen built from a received payload, replacing whatever screen the
 * client is showing.
 */
package com.example.companionbonds.client;

import com.example.companionbonds.network.OpenContestScreenPayload;

import net.minecraft.client.Minecraft;

public final class ContestScreenOpener {
    private ContestScreenOpener() {
    }

    public static void open(OpenContestScreenPayload payload) {
        Minecraft.getInstance().setScreen(new ContestStatsScreen(payload));
    }
}
