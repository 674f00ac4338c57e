/*
 * Sends a single crown aura effect name, capped at 64 characters in both directions.
 */
package com.example.companionbonds.network;

import com.example.companionbonds.CompanionBonds;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Names the crown aura effect to show on the player themself. */
public record CrownSelfAuraPayload(String effect) implements CustomPacketPayload {
    public static final Type<CrownSelfAuraPayload> TYPE = new Type<>(CompanionBonds.id("crown_self_aura"));

    public static final StreamCodec<RegistryFriendlyByteBuf, CrownSelfAuraPayload> CODEC =
            StreamCodec.of(
                    (buf, payload) -> buf.writeUtf(payload.effect == null ? "" : payload.effect, 64),
                    buf -> new CrownSelfAuraPayload(buf.readUtf(64))
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
