// Stand-in for Cobblemon's com.cobblemon.mod.common.api.pokemon.helditem.HeldItemProvider (host; not the real mod).
package com.cobblemon.mod.common.api.pokemon.helditem;

import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import java.util.ArrayList;
import java.util.List;

/**
 * The registered managers. The battle engine is not rebuilt: a run plays the battle's part by asking
 * provide(pokemon) for the manager and its showdownId (team building), then calling handleEndInstruction
 * when Showdown reports the item used ("-enditem|p1a: Name|Focus Sash").
 */
public final class HeldItemProvider {
    public static final HeldItemProvider INSTANCE = new HeldItemProvider();

    private final List<HeldItemManager> managers = new ArrayList<>();

    private HeldItemProvider() {}

    public void register(HeldItemManager manager, Priority priority) {
        // Priority is ignored here, whereas Cobblemon orders managers by it.
        managers.add(manager);
    }

    /** The first manager (in registration order) that gives the Pokémon a Showdown item id, or null when none does. */
    public HeldItemManager provide(BattlePokemon pokemon) {
        for (HeldItemManager manager : managers) {
            if (manager.showdownId(pokemon) != null) return manager;
        }
        return null;
    }
}
