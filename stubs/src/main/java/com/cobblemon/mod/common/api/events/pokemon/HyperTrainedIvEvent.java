// Stand-in for Cobblemon's com.cobblemon.mod.common.api.events.pokemon.HyperTrainedIvEvent (host; not the real mod).
package com.cobblemon.mod.common.api.events.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;

public abstract class HyperTrainedIvEvent {
    /**
     * Only the Pokémon is kept; Cobblemon's event also names the stat trained.
     */
    private final Pokemon pokemon;

    protected HyperTrainedIvEvent(Pokemon pokemon) {
        this.pokemon = pokemon;
    }

    public Pokemon getPokemon() {
        return pokemon;
    }

    public static class Post extends HyperTrainedIvEvent {
        public Post(Pokemon pokemon) {
            super(pokemon);
        }
    }
}
