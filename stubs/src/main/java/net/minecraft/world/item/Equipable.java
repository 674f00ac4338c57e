// Stand-in for Minecraft's net.minecraft.world.item.Equipable (host; not the real game).
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public interface Equipable {
    EquipmentSlot getEquipmentSlot();

    /** Puts the hand's stack into the equipment slot and the previously worn stack into the hand. */
    default InteractionResultHolder<ItemStack> swapWithEquipmentSlot(Item item, Level level, Player player, InteractionHand hand) {
        // Never fails, unlike the real method, which refuses a stack matching the worn one.
        ItemStack held = player.getItemInHand(hand);
        ItemStack worn = player.getItemBySlot(getEquipmentSlot());
        player.setItemSlot(getEquipmentSlot(), held.copy());
        ItemStack inHand = worn.isEmpty() ? ItemStack.EMPTY : worn.copy();
        player.setItemInHand(hand, inHand);
        return InteractionResultHolder.sidedSuccess(inHand, level.isClientSide());
    }
}
