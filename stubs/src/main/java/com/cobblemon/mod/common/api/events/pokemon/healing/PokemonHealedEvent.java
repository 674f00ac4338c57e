// Stand-in for Cobblemon's com.cobblemon.mod.common.api.events.pokemon.healing.PokemonHealedEvent (host; not the real mod).
package com.cobblemon.mod.common.api.events.pokemon.healing;

import com.cobblemon.mod.common.api.events.Cancelable;
import com.cobblemon.mod.common.pokemon.Pokemon;

public class PokemonHealedEvent extends Cancelable {
    private final Pokemon pokemon;
    private final Object source;

    /** source: what healed (Cobblemon's HealingSource, e.g. a potion item); only its class is read. */
    public PokemonHealedEvent(Pokemon pokemon, Object source) {
        this.pokemon = pokemon;
        this.source = source;
    }

    public Pokemon getPokemon() {
        return pokemon;
    }

    public Object getSource() {
        return source;
    }
}
