// Stand-in for Cobblemon's com.cobblemon.mod.common.api.pokedex.CaughtCount (host; not the real mod).
package com.cobblemon.mod.common.api.pokedex;

/** The number of species a Pokédex has caught, each species once. */
public final class CaughtCount {
    public static final CaughtCount INSTANCE = new CaughtCount();

    private CaughtCount() {}

    int calculate(PokedexManager pokedex) {
        return pokedex.caughtSpecies.size();
    }
}
