/*
 * Syncs one Pokemon's custom title, color and mark id, keyed by its UUID. Null title and mark
 * strings go out as empty strings, and the read side uses the same per-field length caps as the
 * write side.
 */
package com.example.companionbonds.network;

import com.example.companionbonds.CompanionBonds;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Carries a Pokemon's custom title, its color and mark id. */
public record CustomTitleSyncPayload(
        UUID pokemonUuid,
        String title,
        int color,
        String markId
) implements CustomPacketPayload {
    public static final Type<CustomTitleSyncPayload> TYPE = new Type<>(CompanionBonds.id("custom_title_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, CustomTitleSyncPayload> CODEC =
            StreamCodec.of(
                    (buf, payload) -> {
                        // The UUID is written as two longs with no null substitution, so
                        // `pokemonUuid` must be set.
                        buf.writeUUID(payload.pokemonUuid);
                        // The 256-character cap must match the `readUtf(256)` in the reader, or a
                        // valid title would be rejected on decode.
                        buf.writeUtf(payload.title == null ? "" : payload.title, 256);
                        // The color goes out as a VarInt, so values with the high bit set are
                        // negative and cost five bytes.
                        buf.writeVarInt(payload.color);
                        // A null mark id becomes `""`, which the receiver cannot tell apart from
                        // an empty id.
                        buf.writeUtf(payload.markId == null ? "" : payload.markId, 128);
                    },
                    buf -> new CustomTitleSyncPayload(buf.readUUID(), buf.readUtf(256), buf.readVarInt(), buf.readUtf(128))
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
