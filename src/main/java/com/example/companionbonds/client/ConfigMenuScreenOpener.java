package com.example.companionbonds.client;

import com.example.companionbonds.network.OpenConfigScreenPayload;

import net.minecraft.client.Minecraft;

public final class ConfigMenuScreenOpener {
    private ConfigMenuScreenOpener() {
    }

    public static void open(OpenConfigScreenPayload payload) {
        Minecraft client = Minecraft.getInstance();
        // The server re-sends the menu after every edit: refresh the open one to keep its place.
        if (client.screen instanceof ConfigMenuScreen screen) {
            screen.reload(payload);
            return;
        }
        client.setScreen(new ConfigMenuScreen(payload));
    }
}
