/*
 * Carries three petting opt-in flags, encoded in component order as three booleans.
 */
package com.example.companionbonds.network;

import com.example.companionbonds.CompanionBonds;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record PettingPreferencesPayload(boolean pettingEnabled, boolean wheelEnabled, boolean playerEnabled) implements CustomPacketPayload {
    public static final Type<PettingPreferencesPayload> TYPE = new Type<>(CompanionBonds.id("petting_preferences"));

    /**
     * Each boolean is written as one byte, so the payload is always three bytes on the wire.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PettingPreferencesPayload> CODEC =
        StreamCodec.of(
            (buf, payload) -> {
                // The three booleans are identical in type, so the read order in the reader must
                // match this write order exactly or the flags silently trade places.
                buf.writeBoolean(payload.pettingEnabled);
                buf.writeBoolean(payload.wheelEnabled);
                buf.writeBoolean(payload.playerEnabled);
            },
            buf -> new PettingPreferencesPayload(buf.readBoolean(), buf.readBoolean(), buf.readBoolean())
        );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
