/*
 * A one-field network payload: a party slot that is written and read as a single VarInt.
 */
package com.example.companionbonds.network;

import com.example.companionbonds.CompanionBonds;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ToggleContestMessagesPayload(int slot) implements CustomPacketPayload {
    /**
     * The id given to CompanionBonds.id has to differ from every other payload's id, since the
     * type is what the receiving side uses to pick the handler.
     */
    public static final Type<ToggleContestMessagesPayload> TYPE = new Type<>(CompanionBonds.id("toggle_contest_messages"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ToggleContestMessagesPayload> CODEC =
        StreamCodec.of(
            (buf, payload) -> buf.writeVarInt(payload.slot),
            buf -> new ToggleContestMessagesPayload(buf.readVarInt())
        );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
