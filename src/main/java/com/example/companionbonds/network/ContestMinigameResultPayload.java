/*
 * Carries a contest minigame's outcome: a match id and four integer counts. The stream codec
 * writes the fields in declaration order and reads them back in that same order through the record
 * constructor, so the two lambdas must change together.
 */
package com.example.companionbonds.network;

import com.example.companionbonds.CompanionBonds;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Custom payload for returning contest minigame results. */
public record ContestMinigameResultPayload(
    String matchId,
    int score,
    int hits,
    int misses,
    int bestCombo
) implements CustomPacketPayload {
    /**
     * The registered id is what both sides match on to pick this codec.
     */
    public static final Type<ContestMinigameResultPayload> TYPE = new Type<>(CompanionBonds.id("contest_minigame_result"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ContestMinigameResultPayload> CODEC =
        StreamCodec.of(
            (buf, payload) -> {
                // No length is given, so the buffer's default string limit applies on both ends.
                buf.writeUtf(payload.matchId);
                // VarInts are short for small non-negative counts; any negative value still
                // encodes, but it takes five bytes.
                buf.writeVarInt(payload.score);
                buf.writeVarInt(payload.hits);
                buf.writeVarInt(payload.misses);
                buf.writeVarInt(payload.bestCombo);
            },
            buf -> new ContestMinigameResultPayload(buf.readUtf(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt())
        );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
