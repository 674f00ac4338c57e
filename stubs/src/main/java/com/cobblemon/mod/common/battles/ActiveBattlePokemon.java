// Stand-in for Cobblemon's com.cobblemon.mod.common.battles.ActiveBattlePokemon (host; not the real mod).
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

/** A battle position and the Pokémon in it. */
public class ActiveBattlePokemon {
    private final BattlePokemon battlePokemon;

    public ActiveBattlePokemon(BattlePokemon battlePokemon) {
        this.battlePokemon = battlePokemon;
    }

    public BattlePokemon getBattlePokemon() {
        return battlePokemon;
    }
}
