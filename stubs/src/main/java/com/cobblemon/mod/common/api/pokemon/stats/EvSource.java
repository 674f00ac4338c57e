// Stand-in for Cobblemon's com.cobblemon.mod.common.api.pokemon.stats.EvSource (host; not the real mod).
package com.cobblemon.mod.common.api.pokemon.stats;

public interface EvSource {
}
