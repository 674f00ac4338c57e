/*
 * Opens the song editor with a song's name, beat length, sound toggle, instrument and note data.
 * The five fields go out in declaration order and are read back in the same order, and only the
 * notes string gets a raised length cap.
 */
package com.example.companionbonds.network;

import com.example.companionbonds.CompanionBonds;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record OpenContestSongEditorPayload(
    String songName,
    int beatMs,
    boolean soundEnabled,
    String instrument,
    String notes
) implements CustomPacketPayload {
    public static final Type<OpenContestSongEditorPayload> TYPE = new Type<>(CompanionBonds.id("open_contest_song_editor"));

    /**
     * Write and read order must match field for field; strings carry no null guard, so none may be
     * null.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenContestSongEditorPayload> CODEC =
        StreamCodec.of(
            (buf, payload) -> {
                buf.writeUtf(payload.songName);
                // `beatMs` is a VarInt, so a negative value still encodes but takes five bytes.
                buf.writeVarInt(payload.beatMs);
                buf.writeBoolean(payload.soundEnabled);
                buf.writeUtf(payload.instrument);
                // The 128 * 1024 = 131072 character cap is raised for note data and must equal the
                // reader's limit.
                buf.writeUtf(payload.notes, 128 * 1024);
            },
            buf -> new OpenContestSongEditorPayload(
                buf.readUtf(),
                buf.readVarInt(),
                buf.readBoolean(),
                buf.readUtf(),
                buf.readUtf(128 * 1024)
            )
        );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
