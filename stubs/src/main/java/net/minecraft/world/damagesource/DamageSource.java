// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSource (host; not the real game).
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Entity entity;

    /** Stand-in only: the entity that caused the damage, or null. */
    public DamageSource(Entity entity) { this.entity = entity; }

    public Entity getEntity() { return entity; }
}
