/*
 * Carries a contest song's name, beat length in milliseconds, sound toggle, instrument and note
 * string to the server as a custom payload. The codec writes the five fields in declaration order
 * and the reader reads them back in that same order, so both sides must change together.
 */
package com.example.companionbonds.network;

import com.example.companionbonds.CompanionBonds;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record SaveContestSongPayload(String songName, int beatMs, boolean soundEnabled, String instrument, String notes) implements CustomPacketPayload {
    public static final Type<SaveContestSongPayload> TYPE = new Type<>(CompanionBonds.id("save_contest_song"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SaveContestSongPayload> CODEC = StreamCodec.of(
            (buf, value) -> {
                buf.writeUtf(value.songName);
                buf.writeVarInt(value.beatMs);
                buf.writeBoolean(value.soundEnabled);
                buf.writeUtf(value.instrument);
                // Only the notes string gets an explicit cap of 131072; the reader passes the same
                // cap, so long note strings decode instead of failing the default limit.
                buf.writeUtf(value.notes, 131072);
            },
            buf -> new SaveContestSongPayload(buf.readUtf(), buf.readVarInt(), buf.readBoolean(), buf.readUtf(), buf.readUtf(131072))
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
