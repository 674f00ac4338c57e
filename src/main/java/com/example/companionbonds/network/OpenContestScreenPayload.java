/*
 * Delivers the data for the contest screen: the selected slot's name and display lines, mute and
 * petting toggles, five contest stats plus bond, party-wide strings, and two unlock flags.
 * Encoding writes the 21 components in declaration order, and decoding hands the reads to the
 * constructor in that same order. Strings use the default length limit and are not null-guarded,
 * so each must be non-null.
 */
package com.example.companionbonds.network;

import com.example.companionbonds.CompanionBonds;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record OpenContestScreenPayload(
    int slot,
    String pokemonName,
    String titleLine,
    String ribbonLine,
    String braceletLine,
    String selectedEffect,
    boolean messagesMuted,
    boolean pettingDisabled,
    int cool,
    int beauty,
    int cute,
    int smart,
    int tough,
    int bond,
    String partyNames,
    String partyTitles,
    String partyMaxed,
    String partyEffects,
    String customEffects,
    boolean inkEffectUnlocked,
    boolean ellieEffectUnlocked
) implements CustomPacketPayload {
    /**
     * The registered id is how both sides pick this codec.
     */
    public static final Type<OpenContestScreenPayload> TYPE = new Type<>(CompanionBonds.id("open_contest_screen"));

    public static final StreamCodec<RegistryFriendlyByteBuf, OpenContestScreenPayload> CODEC =
        StreamCodec.of(
            (buf, payload) -> {
                // The write sequence here and the read sequence below must line up one to one.
                buf.writeVarInt(payload.slot);
                buf.writeUtf(payload.pokemonName);
                buf.writeUtf(payload.titleLine);
                buf.writeUtf(payload.ribbonLine);
                buf.writeUtf(payload.braceletLine);
                // `selectedEffect` is a plain string with no limit beyond the default.
                buf.writeUtf(payload.selectedEffect);
                // Two booleans in a row: swapping them in only one lambda still decodes, but with
                // the flags reversed.
                buf.writeBoolean(payload.messagesMuted);
                buf.writeBoolean(payload.pettingDisabled);
                // The five stats come in the same cool, beauty, cute, smart, tough order as in the
                // minigame payload, and `bond` follows right after as a sixth VarInt.
                buf.writeVarInt(payload.cool);
                buf.writeVarInt(payload.beauty);
                buf.writeVarInt(payload.cute);
                buf.writeVarInt(payload.smart);
                buf.writeVarInt(payload.tough);
                buf.writeVarInt(payload.bond);
                // The five party and effect fields are each a single string, so whatever structure
                // they hold is packed and unpacked by the code on either end.
                buf.writeUtf(payload.partyNames);
                buf.writeUtf(payload.partyTitles);
                buf.writeUtf(payload.partyMaxed);
                buf.writeUtf(payload.partyEffects);
                buf.writeUtf(payload.customEffects);
                buf.writeBoolean(payload.inkEffectUnlocked);
                buf.writeBoolean(payload.ellieEffectUnlocked);
            },
            buf -> new OpenContestScreenPayload(
                buf.readVarInt(),
                buf.readUtf(),
                buf.readUtf(),
                buf.readUtf(),
                buf.readUtf(),
                buf.readUtf(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readUtf(),
                buf.readUtf(),
                buf.readUtf(),
                buf.readUtf(),
                buf.readUtf(),
                buf.readBoolean(),
                buf.readBoolean()
            )
        );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
