// Stand-in for Cobblemon's com.cobblemon.mod.common.Cobblemon (host; not the real mod).
package com.cobblemon.mod.common;

import com.cobblemon.mod.common.api.storage.PokemonStoreManager;
import com.cobblemon.mod.common.api.storage.player.PlayerInstancedDataStoreManager;

/**
 * Holds only party storage and Pokédex data, unlike Cobblemon's singleton, which also holds config
 * and many other managers.
 */
public final class Cobblemon {
    public static final Cobblemon INSTANCE = new Cobblemon();

    private final PokemonStoreManager storage = new PokemonStoreManager();
    private final PlayerInstancedDataStoreManager playerDataManager = new PlayerInstancedDataStoreManager();

    private Cobblemon() {}

    public PokemonStoreManager getStorage() {
        return storage;
    }

    public PlayerInstancedDataStoreManager getPlayerDataManager() {
        return playerDataManager;
    }
}
