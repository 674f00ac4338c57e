/*
 * A network payload with one config key and its new value, both as plain strings; the value
 * travels as text whatever the setting's type, so any conversion is left to the receiver.
 */
package com.example.companionbonds.network;

import com.example.companionbonds.CompanionBonds;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** One config edit from the config menu: a dotted key such as friendship.pettingGain and its new value. */
public record UpdateConfigValuePayload(String key, String value) implements CustomPacketPayload {
    public static final Type<UpdateConfigValuePayload> TYPE = new Type<>(CompanionBonds.id("update_config_value"));

    public static final StreamCodec<RegistryFriendlyByteBuf, UpdateConfigValuePayload> CODEC =
        StreamCodec.of(
            (buf, payload) -> {
                // The key goes first and then the value, each with writeUtf's default length
                // limit, and the reader below takes them in that same order.
                buf.writeUtf(payload.key);
                buf.writeUtf(payload.value);
            },
            buf -> new UpdateConfigValuePayload(buf.readUtf(), buf.readUtf())
        );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
