// Stand-in for Cobblemon's com.cobblemon.mod.common.api.storage.player.PlayerInstancedDataStoreManager (host; not the real mod).
package com.cobblemon.mod.common.api.storage.player;

import com.cobblemon.mod.common.api.pokedex.PokedexManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/** Keeps one Pokédex per player UUID, created empty on first request; held in memory only. */
public class PlayerInstancedDataStoreManager {
    private final Map<UUID, PokedexManager> pokedexes = new HashMap<>();

    public PokedexManager getPokedexData(ServerPlayer player) {
        return pokedexes.computeIfAbsent(player.getUUID(), id -> new PokedexManager());
    }
}
