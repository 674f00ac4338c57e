/*
 * Wraps one edited config menu setting, as a key and a string value, in a payload and sends it to
 * the server.
 */
package com.example.companionbonds.client;

import com.example.companionbonds.network.UpdateConfigValuePayload;

import net.neoforged.neoforge.network.PacketDistributor;

public final class ConfigMenuUpdateSender {
    private ConfigMenuUpdateSender() {}

    public static void send(String key, String value) {
        PacketDistributor.sendToServer(new UpdateConfigValuePayload(key, value));
    }
}
