// Stand-in for Minecraft's net.minecraft.world.effect.MobEffects (host; not the real game).
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffects {
    public static final Holder<MobEffect> REGENERATION = new Holder.Reference<>(new MobEffect("regeneration"));
    public static final Holder<MobEffect> POISON = new Holder.Reference<>(new MobEffect("poison"));
}
