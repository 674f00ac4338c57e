/*
 * A network payload pairing a party slot, sent as a VarInt, with a contest effect id sent as a
 * string of at most 64 characters.
 */
package com.example.companionbonds.network;

import com.example.companionbonds.CompanionBonds;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record SelectContestEffectPayload(int slot, String effect) implements CustomPacketPayload {
    public static final Type<SelectContestEffectPayload> TYPE = new Type<>(CompanionBonds.id("select_contest_effect"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SelectContestEffectPayload> CODEC =
        StreamCodec.of(
            (buf, payload) -> {
                buf.writeVarInt(payload.slot);
                // A null effect is sent as an empty string, so the decoded record never holds
                // null; the writer and the reader both apply the 64-character limit.
                buf.writeUtf(payload.effect == null ? "" : payload.effect, 64);
            },
            buf -> new SelectContestEffectPayload(buf.readVarInt(), buf.readUtf(64))
        );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
