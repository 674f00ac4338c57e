/*
 * A network payload carrying the serialized config menu rows and an edit flag; the codec writes
 * the string and then the boolean, and the decoder reads them back in that same order.
 */
package com.example.companionbonds.network;

import com.example.companionbonds.CompanionBonds;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** The config menu rows (ConfigMenuSpec.serialize) and whether the player may edit them. */
public record OpenConfigScreenPayload(String serializedEntries, boolean canEdit) implements CustomPacketPayload {
    public static final Type<OpenConfigScreenPayload> TYPE = new Type<>(CompanionBonds.id("open_config_screen"));

    public static final StreamCodec<RegistryFriendlyByteBuf, OpenConfigScreenPayload> CODEC =
        StreamCodec.of(
            (buf, payload) -> {
                // Writer and reader share the 262144-character limit (256 * 1024); a longer string
                // is rejected when it is encoded instead of being cut short.
                buf.writeUtf(payload.serializedEntries, 256 * 1024);
                buf.writeBoolean(payload.canEdit);
            },
            buf -> new OpenConfigScreenPayload(buf.readUtf(256 * 1024), buf.readBoolean())
        );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
