/*
 * A head-slot wearable: getEquipmentSlot names the head, and use swaps the held crown with
 * whatever is worn there through the Equipable helper, so the previous helmet comes back to the
 * hand.
 */
package com.example.companionbonds.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** The Leaf Crown: worn on the head, where ShinyCrownAuraSystem looks for it. */
public class ShinyCrownItem extends Item implements Equipable {
    public ShinyCrownItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public EquipmentSlot getEquipmentSlot() {
        // Both the swap in use and the game's armor-slot placement read this slot.
        return EquipmentSlot.HEAD;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return this.swapWithEquipmentSlot(this, level, player, hand);
    }
}
