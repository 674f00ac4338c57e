// Stand-in for Cobblemon's com.cobblemon.mod.common.api.battles.model.PokemonBattle (host; not the real mod).
package com.cobblemon.mod.common.api.battles.model;

import com.cobblemon.mod.common.battles.ActiveBattlePokemon;

import java.util.List;

/** A battle as its active Pokémon; the battle engine is not rebuilt. */
public class PokemonBattle {
    private final List<ActiveBattlePokemon> activePokemon;

    public PokemonBattle(List<ActiveBattlePokemon> activePokemon) {
        this.activePokemon = activePokemon;
    }

    public Iterable<ActiveBattlePokemon> getActivePokemon() {
        return activePokemon;
    }
}
