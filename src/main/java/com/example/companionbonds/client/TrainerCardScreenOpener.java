/*
 * Opens the trainer card on the client, replacing whatever screen is showing with a new card
 * screen built from the received payload.
 */
package com.example.companionbonds.client;

import com.example.companionbonds.network.OpenTrainerCardScreenPayload;

import net.minecraft.client.Minecraft;

public final class TrainerCardScreenOpener {
    private TrainerCardScreenOpener() {
    }

    public static void open(OpenTrainerCardScreenPayload payload) {
        Minecraft.getInstance().setScreen(new TrainerCardScreen(payload));
    }
}
