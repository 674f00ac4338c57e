/*
 * Keeps the latest synced title, colour and mark id for each Pokémon UUID, so client code can look
 * them up by UUID.
 */
package com.example.companionbonds.client;

import com.example.companionbonds.network.CustomTitleSyncPayload;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Client-side cache of custom Pokémon titles. */
public final class CustomTitleClientCache {
    /**
     * A concurrent map, so updates and lookups can run on different threads.
     */
    private static final Map<UUID, Entry> ENTRIES = new ConcurrentHashMap<>();

    private CustomTitleClientCache() {}

    public static void update(CustomTitleSyncPayload payload) {
        if (payload == null || payload.pokemonUuid() == null) return;
        // A null or blank title acts as a removal: it clears the entry rather than storing an
        // empty title.
        if (payload.title() == null || payload.title().isBlank()) {
            ENTRIES.remove(payload.pokemonUuid());
            return;
        }
        // A null mark id is stored as an empty string, so readers of an Entry never get a null
        // markId.
        ENTRIES.put(payload.pokemonUuid(), new Entry(payload.title(), payload.color(), payload.markId() == null ? "" : payload.markId()));
    }

    /**
     * A null UUID or an unknown Pokémon both return null.
     */
    public static Entry get(UUID pokemonUuid) {
        return pokemonUuid == null ? null : ENTRIES.get(pokemonUuid);
    }

    public record Entry(String title, int color, String markId) {}
}
