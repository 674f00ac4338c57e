// Stand-in for Cobblemon's com.cobblemon.mod.common.api.pokedex.PokedexManager (host; not the real mod).
package com.cobblemon.mod.common.api.pokedex;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/** A player's Pokédex: the species they have caught (a Pokémon added to their party counts as caught). */
public class PokedexManager {
    final Set<ResourceLocation> caughtSpecies = new HashSet<>();

    /** Stand-in only: the party records each Pokémon added to it here. */
    public void recordCaught(Pokemon pokemon) {
        caughtSpecies.add(pokemon.getSpecies().getResourceIdentifier());
    }

    public int getGlobalCalculatedValue(CaughtCount value) {
        return value.calculate(this);
    }
}
