// Stand-in for Cobblemon's com.cobblemon.mod.common.api.storage.PokemonStoreManager (host; not the real mod).
package com.cobblemon.mod.common.api.storage;

import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/** Keeps one party per player UUID, created empty on first request. */
public class PokemonStoreManager {
    private final Map<UUID, PlayerPartyStore> parties = new HashMap<>();

    public PlayerPartyStore getParty(ServerPlayer player) {
        return parties.computeIfAbsent(player.getUUID(), id -> new PlayerPartyStore(player));
    }
}
