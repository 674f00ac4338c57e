/*
 * A network payload with the data for a Trainer Card screen: trainer stats (id, money, dex count,
 * play time as hours and minutes, badges), one partner's name and friendship, several text fields,
 * its crown and leaf details and the party names. The codec keeps a single fixed field order for
 * writing and reading.
 */
package com.example.companionbonds.network;

import com.example.companionbonds.CompanionBonds;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record OpenTrainerCardScreenPayload(
    int slot,
    String playerName,
    int trainerId,
    int money,
    int dexCount,
    int playHours,
    int playMinutes,
    int badgeCount,
    String pokemonName,
    int friendshipPercent,
    String firstPartner,
    String firstCrown,
    String bestFriends,
    String masterCount,
    boolean shinyCrown,
    int shinyLeafMask,
    int shinyLeaves,
    String leafHint,
    String partyNames
) implements CustomPacketPayload {
    public static final Type<OpenTrainerCardScreenPayload> TYPE = new Type<>(CompanionBonds.id("open_trainer_card"));

    public static final StreamCodec<RegistryFriendlyByteBuf, OpenTrainerCardScreenPayload> CODEC =
        StreamCodec.of(
            (buf, payload) -> {
                buf.writeVarInt(payload.slot);
                buf.writeUtf(payload.playerName);
                // Runs of same-typed fields, such as the six VarInts here or the four strings
                // further down, are where a misordered read goes unnoticed: it swaps two values
                // instead of failing.
                buf.writeVarInt(payload.trainerId);
                buf.writeVarInt(payload.money);
                buf.writeVarInt(payload.dexCount);
                // Play time travels as two separate VarInts, hours then minutes, exactly as the
                // sender split them.
                buf.writeVarInt(payload.playHours);
                buf.writeVarInt(payload.playMinutes);
                buf.writeVarInt(payload.badgeCount);
                buf.writeUtf(payload.pokemonName);
                buf.writeVarInt(payload.friendshipPercent);
                buf.writeUtf(payload.firstPartner);
                buf.writeUtf(payload.firstCrown);
                buf.writeUtf(payload.bestFriends);
                // masterCount is a String, not an int, so it goes through writeUtf like the text
                // fields around it.
                buf.writeUtf(payload.masterCount);
                // The crown and leaf fields keep the same order as in the certificate payload:
                // crown flag, mask, count, hint, then party names.
                buf.writeBoolean(payload.shinyCrown);
                buf.writeVarInt(payload.shinyLeafMask);
                buf.writeVarInt(payload.shinyLeaves);
                buf.writeUtf(payload.leafHint);
                buf.writeUtf(payload.partyNames);
            },
            buf -> new OpenTrainerCardScreenPayload(
                buf.readVarInt(),
                buf.readUtf(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readUtf(),
                buf.readVarInt(),
                buf.readUtf(),
                buf.readUtf(),
                buf.readUtf(),
                buf.readUtf(),
                buf.readBoolean(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readUtf(),
                buf.readUtf()
            )
        );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
