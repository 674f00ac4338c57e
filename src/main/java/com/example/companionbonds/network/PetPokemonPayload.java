/*
 * Names the Pokemon to pet by UUID and carries nothing else, so the wire form is just that UUID.
 */
package com.example.companionbonds.network;

import com.example.companionbonds.CompanionBonds;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record PetPokemonPayload(UUID pokemonUuid) implements CustomPacketPayload {
    /**
     * This id is what ties the packet to this codec on both sides.
     */
    public static final Type<PetPokemonPayload> TYPE = new Type<>(
        CompanionBonds.id("pet_pokemon")
    );

    /**
     * A UUID is written as two longs, so the encoded body is always 16 bytes; the UUID must be
     * non-null.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PetPokemonPayload> CODEC =
        StreamCodec.of(
            (buf, payload) -> buf.writeUUID(payload.pokemonUuid),
            buf -> new PetPokemonPayload(buf.readUUID())
        );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
