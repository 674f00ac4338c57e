/*
 * Gives each player one Contest Journal and a chat message on their first join, tracked by a
 * per-player flag in the bond data store.
 */
package com.example.companionbonds.system;

import com.example.companionbonds.CompanionBonds;
import com.example.companionbonds.data.PlayerBondState;
import com.example.companionbonds.item.CompanionItems;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** Gives every player one Contest Journal the first time they join. */
public final class StarterJournalSystem {
    private StarterJournalSystem() {}

    public static void giveFirstJoinJournal(ServerPlayer player) {
        // Without the data store nothing is given and the flag stays unset, so a later call can
        // still give the journal.
        if (CompanionBonds.DATA == null) return;
        PlayerBondState state = CompanionBonds.DATA.player(player.getUUID());
        if (state.starterJournalGiven) return;
        // The flag is set before the gift, so each stored player state gets the journal only once.
        state.starterJournalGiven = true;
        GiftSystem.give(player, new ItemStack(CompanionItems.CONTEST_JOURNAL.get()));
        player.sendSystemMessage(Component.translatable("message.companion_bonds.starter_journal").withStyle(ChatFormatting.LIGHT_PURPLE));
    }
}
