// Stand-in for NeoForge's net.neoforged.neoforge.event.entity.living.LivingDamageEvent (host; not the real loader).
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingDamageEvent extends LivingEvent {
    protected LivingDamageEvent(LivingEntity entity) {
        super(entity);
    }

    /**
     * This event carries no damage amount in this stub, unlike the loader's, which also reports
     * the damage dealt.
     */
    public static class Post extends LivingDamageEvent {
        private final DamageSource source;

        public Post(LivingEntity entity, DamageSource source) {
            super(entity);
            this.source = source;
        }

        public DamageSource getSource() {
            return source;
        }
    }
}
