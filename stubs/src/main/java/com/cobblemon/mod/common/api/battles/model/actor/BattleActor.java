// Stand-in for Cobblemon's com.cobblemon.mod.common.api.battles.model.actor.BattleActor (host; not the real mod).
package com.cobblemon.mod.common.api.battles.model.actor;

import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import java.util.List;

public abstract class BattleActor {
    /**
     * Only the Pokémon list is kept here; Cobblemon's actor also holds its id, battle and more.
     */
    private final List<BattlePokemon> pokemonList;

    protected BattleActor(List<BattlePokemon> pokemonList) {
        this.pokemonList = pokemonList;
    }

    public List<BattlePokemon> getPokemonList() {
        return pokemonList;
    }
}
