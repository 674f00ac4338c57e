/*
 * Looks up an advancement by its path under the mod's namespace and awards its criterion to the
 * player; when the server has no such advancement, nothing happens.
 */
package com.example.companionbonds.system;

import com.example.companionbonds.CompanionBonds;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.server.level.ServerPlayer;

/** Awards the mod's advancements, which all complete through a single impossible criterion. */
public final class AdvancementHelper {
    /**
     * Every advancement passed to grant must define a criterion with exactly this name, or award
     * has nothing to complete.
     */
    private static final String CRITERION = "impossible";

    private AdvancementHelper() {}

    public static void grant(ServerPlayer player, String path) {
        AdvancementHolder holder = player.server.getAdvancements().get(CompanionBonds.id(path));
        if (holder != null) {
            player.getAdvancements().award(holder, CRITERION);
        }
    }
}
