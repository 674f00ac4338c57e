/*
 * Thin wrappers that send contest payloads from the client to the server, each passing its payload
 * unchanged to PacketDistributor.sendToServer.
 */
package com.example.companionbonds.client;

import com.example.companionbonds.network.ContestMinigameResultPayload;
import com.example.companionbonds.network.SaveContestSongPayload;
import com.example.companionbonds.network.SelectContestEffectPayload;

import net.neoforged.neoforge.network.PacketDistributor;

public final class ContestClientPackets {
    /**
     * Static helpers only, so there are no instances.
     */
    private ContestClientPackets() {}

    public static void sendResult(ContestMinigameResultPayload payload) {
        PacketDistributor.sendToServer(payload);
    }

    public static void saveSong(SaveContestSongPayload payload) {
        PacketDistributor.sendToServer(payload);
    }

    public static void send(SelectContestEffectPayload payload) {
        PacketDistributor.sendToServer(payload);
    }
}
