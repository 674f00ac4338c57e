/*
 * A one-field network payload whose party slot is written and read as a single VarInt.
 */
package com.example.companionbonds.network;

import com.example.companionbonds.CompanionBonds;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Flips the player's own petting preference; the slot only names the screen's partner. */
public record TogglePettingPayload(int slot) implements CustomPacketPayload {
    public static final Type<TogglePettingPayload> TYPE = new Type<>(CompanionBonds.id("toggle_petting"));

    /**
     * VarInt encoding keeps any slot from 0 to 127 to one byte, and the reader has to take exactly
     * one VarInt back.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TogglePettingPayload> CODEC =
        StreamCodec.of(
            (buf, payload) -> buf.writeVarInt(payload.slot),
            buf -> new TogglePettingPayload(buf.readVarInt())
        );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
