// Stand-in for Cobblemon's com.cobblemon.mod.common.battles.pokemon.BattlePokemon (host; not the real mod).
package com.cobblemon.mod.common.battles.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;

/** A Pokémon taking part in a battle. */
public class BattlePokemon {
    private final Pokemon originalPokemon;

    public BattlePokemon(Pokemon originalPokemon) {
        this.originalPokemon = originalPokemon;
    }

    public Pokemon getOriginalPokemon() {
        return originalPokemon;
    }
}
