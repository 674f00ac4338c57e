/*
 * A network payload with everything a Shiny Leaf certificate screen shows: the slot, player and
 * Pokémon names, friendship percent, crown flag, leaf mask and leaf count, a hint and the party
 * names. The encoder writes the fields in record order and the decoder passes its reads to the
 * constructor in that same order, so a field that is added or moved must change all three places
 * together.
 */
package com.example.companionbonds.network;

import com.example.companionbonds.CompanionBonds;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record OpenShinyLeafCertificatePayload(
    int slot,
    String playerName,
    String pokemonName,
    int friendshipPercent,
    boolean shinyCrown,
    int shinyLeafMask,
    int shinyLeaves,
    String leafHint,
    String partyNames
) implements CustomPacketPayload {
    public static final Type<OpenShinyLeafCertificatePayload> TYPE = new Type<>(CompanionBonds.id("open_shiny_leaf_certificate"));

    public static final StreamCodec<RegistryFriendlyByteBuf, OpenShinyLeafCertificatePayload> CODEC =
        StreamCodec.of(
            (buf, payload) -> {
                // VarInts keep small numbers like a slot or a percent to one byte; a negative
                // value still encodes but takes five bytes.
                buf.writeVarInt(payload.slot);
                buf.writeUtf(payload.playerName);
                buf.writeUtf(payload.pokemonName);
                buf.writeVarInt(payload.friendshipPercent);
                buf.writeBoolean(payload.shinyCrown);
                buf.writeVarInt(payload.shinyLeafMask);
                buf.writeVarInt(payload.shinyLeaves);
                buf.writeUtf(payload.leafHint);
                buf.writeUtf(payload.partyNames);
            },
            buf -> new OpenShinyLeafCertificatePayload(
                buf.readVarInt(),
                buf.readUtf(),
                buf.readUtf(),
                buf.readVarInt(),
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
