// Stand-in for Cobblemon's com.cobblemon.mod.common.api.item.PokemonSelectingItem (host; not the real mod).
package com.cobblemon.mod.common.api.item;

/** Only a mixin target here; its members are not rebuilt. */
public interface PokemonSelectingItem {
}
