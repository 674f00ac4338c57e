// Stand-in for Cobblemon's com.cobblemon.mod.common.api.events.pokemon.interaction.ExperienceCandyUseEvent (host; not the real mod).
package com.cobblemon.mod.common.api.events.pokemon.interaction;

import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.server.level.ServerPlayer;

/**
 * Only the player and Pokémon are kept; Cobblemon's events also carry the candy item and
 * experience given.
 */
public abstract class ExperienceCandyUseEvent {
    private final ServerPlayer player;
    private final Pokemon pokemon;

    protected ExperienceCandyUseEvent(ServerPlayer player, Pokemon pokemon) {
        this.player = player;
        this.pokemon = pokemon;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public Pokemon getPokemon() {
        return pokemon;
    }

    public static class Post extends ExperienceCandyUseEvent {
        public Post(ServerPlayer player, Pokemon pokemon) {
            super(player, pokemon);
        }
    }
}
