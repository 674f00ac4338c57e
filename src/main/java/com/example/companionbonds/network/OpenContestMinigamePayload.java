/*
 * Bundles everything the contest minigame needs to open: the slot, the match id and multiplayer
 * flags, then stats and appearance for the player's Pokemon and the opponent's, and finally the
 * song settings. The codec writes the 27 components strictly in declaration order, and the reader
 * passes its reads positionally into the canonical constructor, so adding, removing or reordering
 * a field means editing both lambdas in step. No string is swapped for a placeholder, so every
 * string component must be non-null when encoding.
 */
package com.example.companionbonds.network;

import com.example.companionbonds.CompanionBonds;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record OpenContestMinigamePayload(
    int slot,
    String matchId,
    boolean multiplayer,
    boolean playerOne,
    String pokemonName,
    String speciesId,
    String aspects,
    boolean shiny,
    int cool,
    int beauty,
    int cute,
    int smart,
    int tough,
    String opponentName,
    String opponentSpeciesId,
    String opponentAspects,
    boolean opponentShiny,
    int opponentCool,
    int opponentBeauty,
    int opponentCute,
    int opponentSmart,
    int opponentTough,
    String songName,
    int beatMs,
    boolean soundEnabled,
    String instrument,
    String notes
) implements CustomPacketPayload {
    /**
     * Both sides look this payload up by this registered id.
     */
    public static final Type<OpenContestMinigamePayload> TYPE = new Type<>(CompanionBonds.id("open_contest_minigame"));

    public static final StreamCodec<RegistryFriendlyByteBuf, OpenContestMinigamePayload> CODEC =
        StreamCodec.of(
            (buf, payload) -> {
                // Wire order follows the component order exactly; each write below lines up with
                // the read at the same position in the constructor call.
                buf.writeVarInt(payload.slot);
                buf.writeUtf(payload.matchId);
                // `multiplayer` and `playerOne` are adjacent booleans, so swapping them in only
                // one lambda would decode without error and flip their meanings silently.
                buf.writeBoolean(payload.multiplayer);
                buf.writeBoolean(payload.playerOne);
                buf.writeUtf(payload.pokemonName);
                buf.writeUtf(payload.speciesId);
                buf.writeUtf(payload.aspects);
                buf.writeBoolean(payload.shiny);
                // The five stats go out as cool, beauty, cute, smart, tough; the opponent block
                // repeats that layout so the reader can use one pattern for both.
                buf.writeVarInt(payload.cool);
                buf.writeVarInt(payload.beauty);
                buf.writeVarInt(payload.cute);
                buf.writeVarInt(payload.smart);
                buf.writeVarInt(payload.tough);
                buf.writeUtf(payload.opponentName);
                buf.writeUtf(payload.opponentSpeciesId);
                buf.writeUtf(payload.opponentAspects);
                buf.writeBoolean(payload.opponentShiny);
                buf.writeVarInt(payload.opponentCool);
                buf.writeVarInt(payload.opponentBeauty);
                buf.writeVarInt(payload.opponentCute);
                buf.writeVarInt(payload.opponentSmart);
                buf.writeVarInt(payload.opponentTough);
                // These song fields follow the same order and notes cap as
                // `OpenContestSongEditorPayload`.
                buf.writeUtf(payload.songName);
                buf.writeVarInt(payload.beatMs);
                buf.writeBoolean(payload.soundEnabled);
                buf.writeUtf(payload.instrument);
                // `notes` alone gets a 128 * 1024 = 131072 character limit; every other string
                // keeps the default, and the read side repeats this exact limit.
                buf.writeUtf(payload.notes, 128 * 1024);
            },
            buf -> new OpenContestMinigamePayload(
                buf.readVarInt(),
                buf.readUtf(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readUtf(),
                buf.readUtf(),
                buf.readUtf(),
                buf.readBoolean(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readUtf(),
                buf.readUtf(),
                buf.readUtf(),
                buf.readBoolean(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readVarInt(),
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
