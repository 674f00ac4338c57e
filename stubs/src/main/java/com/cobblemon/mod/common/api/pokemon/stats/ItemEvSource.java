// Stand-in for Cobblemon's com.cobblemon.mod.common.api.pokemon.stats.ItemEvSource (host; not the real mod).
package com.cobblemon.mod.common.api.pokemon.stats;

import net.minecraft.server.level.ServerPlayer;

/** EVs given by a player using an item. */
public class ItemEvSource implements EvSource {
    private final ServerPlayer player;

    public ItemEvSource(ServerPlayer player) {
        this.player = player;
    }

    public ServerPlayer getPlayer() {
        return player;
    }
}
