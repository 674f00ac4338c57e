// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity (host; not the real game).
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public abstract class LivingEntity extends Entity {
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final List<MobEffectInstance> effects = new ArrayList<>();
    /** Stand-in: the real game keeps this as an attribute. */
    protected float maxHealth = 20.0F;
    private float health = 20.0F;

    protected LivingEntity(Level level) { super(level); }

    public float getHealth() { return health; }

    public void setHealth(float health) { this.health = Math.max(0.0F, Math.min(health, getMaxHealth())); }

    public float getMaxHealth() { return maxHealth; }

    @Override
    public boolean isAlive() { return super.isAlive() && health > 0.0F; }

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }

    /**
     * Unlike the game, which keeps one instance per effect type and merges a new one into it, this
     * stub appends every effect, so the same effect can be listed twice and the result is always
     * true.
     */
    public boolean addEffect(MobEffectInstance effect) { return effects.add(effect); }

    public Collection<MobEffectInstance> getActiveEffects() { return effects; }
}
