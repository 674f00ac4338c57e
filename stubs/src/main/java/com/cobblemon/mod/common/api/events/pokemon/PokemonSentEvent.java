// Stand-in for Cobblemon's com.cobblemon.mod.common.api.events.pokemon.PokemonSentEvent (host; not the real mod).
package com.cobblemon.mod.common.api.events.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;

public abstract class PokemonSentEvent {
    /**
     * Only the Pokémon is kept; Cobblemon's event also carries the sent-out entity.
     */
    private final Pokemon pokemon;

    protected PokemonSentEvent(Pokemon pokemon) {
        this.pokemon = pokemon;
    }

    public Pokemon getPokemon() {
        return pokemon;
    }

    public static class Post extends PokemonSentEvent {
        public Post(Pokemon pokemon) {
            super(pokemon);
        }
    }
}
