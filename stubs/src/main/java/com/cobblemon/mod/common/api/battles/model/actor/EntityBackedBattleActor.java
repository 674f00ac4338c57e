// Stand-in for Cobblemon's com.cobblemon.mod.common.api.battles.model.actor.EntityBackedBattleActor (host; not the real mod).
package com.cobblemon.mod.common.api.battles.model.actor;

import net.minecraft.world.entity.LivingEntity;

public interface EntityBackedBattleActor<T extends LivingEntity> {
    T getEntity();
}
