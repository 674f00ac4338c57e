/*
 * An item whose use opens the Contest tracker through ContestCommands.openDefault on the server,
 * then reports a sided success on both the client and the server.
 */
package com.example.companionbonds.item;

import com.example.companionbonds.contest.ContestCommands;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Opens the Contest tracker, as /contest does. */
public class ContestJournalItem extends Item {
    public ContestJournalItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // The instanceof pattern also supplies the ServerPlayer that openDefault needs, so a
        // non-server player opens nothing.
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            ContestCommands.openDefault(serverPlayer);
        }
        // Handing back the same stack leaves the journal unconsumed, so it can be used any number
        // of times.
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide);
    }
}
