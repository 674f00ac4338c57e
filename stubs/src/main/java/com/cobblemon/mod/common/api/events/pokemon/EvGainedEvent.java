// Stand-in for Cobblemon's com.cobblemon.mod.common.api.events.pokemon.EvGainedEvent (host; not the real mod).
package com.cobblemon.mod.common.api.events.pokemon;

import com.cobblemon.mod.common.api.pokemon.stats.EvSource;
import com.cobblemon.mod.common.pokemon.Pokemon;

public abstract class EvGainedEvent {
    private final Pokemon pokemon;
    /**
     * Unlike Cobblemon's event, this stub carries no stat, only the amount and source.
     */
    private final int amount;
    private final EvSource source;

    protected EvGainedEvent(Pokemon pokemon, int amount, EvSource source) {
        this.pokemon = pokemon;
        this.amount = amount;
        this.source = source;
    }

    public Pokemon getPokemon() {
        return pokemon;
    }

    public int getAmount() {
        return amount;
    }

    public EvSource getSource() {
        return source;
    }

    public static class Post extends EvGainedEvent {
        public Post(Pokemon pokemon, int amount, EvSource source) {
            super(pokemon, amount, source);
        }
    }
}
