/*
 * Opens the journal guide on the client by replacing whatever screen is showing with a new guide
 * screen built from the received payload.
 */
package com.example.companionbonds.client;

import com.example.companionbonds.network.OpenJournalGuidePayload;

import net.minecraft.client.Minecraft;

public final class JournalGuideScreenOpener {
    private JournalGuideScreenOpener() {
    }

    public static void open(OpenJournalGuidePayload payload) {
        Minecraft.getInstance().setScreen(new JournalGuideScreen(payload));
    }
}
