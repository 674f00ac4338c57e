/*
 * Carries the journal guide's page text from server to client as one string, together with its
 * packet type and codec.
 */
package com.example.companionbonds.network;

import com.example.companionbonds.CompanionBonds;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** The journal guide's pages as JournalGuide.serializedPages() joins them. */
public record OpenJournalGuidePayload(String pages) implements CustomPacketPayload {
    public static final Type<OpenJournalGuidePayload> TYPE = new Type<>(CompanionBonds.id("open_journal_guide"));

    /**
     * Both sides cap the string at 128 * 1024 = 131072 characters; the buffer rejects a longer
     * string rather than truncating it.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenJournalGuidePayload> CODEC =
        StreamCodec.of(
            (buf, payload) -> buf.writeUtf(payload.pages, 128 * 1024),
            buf -> new OpenJournalGuidePayload(buf.readUtf(128 * 1024))
        );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
