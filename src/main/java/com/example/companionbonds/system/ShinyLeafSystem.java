/*
 * Lets close partners find Shiny Leaf items and turns leaves used on a partner into progress
 * toward its Shiny Crown. tickWalking turns distance walked together into automatic searches,
 * while a manual search calls checkForLeaf directly. Both kinds of search share the friendship
 * threshold and the chance per roll, and store their results in the partner's bond state.
 * applyLeaf records each leaf as one bit of a five-bit mask. When the needed count is reached, it
 * sets the crown flag along with the card and certificate flags.
 */
package com.example.companionbonds.system;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.example.companionbonds.CompanionBonds;
import com.example.companionbonds.data.PokemonBondState;
import com.example.companionbonds.item.CompanionItems;
import com.example.companionbonds.util.Particles;
import com.example.companionbonds.util.PokemonUtil;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** HGSS-style Shiny Leaves: close partners find leaves, and leaves used on a partner make its Shiny Crown. */
public final class ShinyLeafSystem {
    /**
     * 6000 ticks between manual searches, which is five minutes at 20 ticks per second.
     */
    private static final long MANUAL_CHECK_COOLDOWN_TICKS = 6000L;
    /**
     * The five low bits, one per leaf.
     */
    private static final int ALL_LEAVES = 31;

    private ShinyLeafSystem() {}

    /** Rolls for a leaf every blocksPerLeafRoll blocks travelled together. */
    public static void tickWalking(ServerPlayer player, PokemonEntity mon, PokemonBondState state, double moved) {
        if (!CompanionBonds.CONFIG.shinyLeaves.enableShinyLeaves) return;
        double every = Math.max(16.0, CompanionBonds.CONFIG.shinyLeaves.blocksPerLeafRoll);
        state.shinyLeafDistanceAccumulator += moved;
        if (!(state.shinyLeafDistanceAccumulator >= every)) return;
        // The remainder carries over, and one call rolls at most once. With every at 100, a total
        // of 95 plus 12 keeps 7, and a total of 250 keeps 50 after a single roll.
        state.shinyLeafDistanceAccumulator %= every;
        checkForLeaf(player, mon, false);
    }

    /**
     * One search for a leaf. A manual search (sneak with an empty hand on your partner) has a cooldown and
     * always answers; it returns false only when leaves are off or the Pokémon is not yours.
     */
    public static boolean checkForLeaf(ServerPlayer player, PokemonEntity mon, boolean manual) {
        if (!CompanionBonds.CONFIG.shinyLeaves.enableShinyLeaves || CompanionBonds.DATA == null || !PokemonUtil.isOwnedBy(mon, player)) {
            return false;
        }
        Pokemon pokemon = mon.getPokemon();
        PokemonBondState state = CompanionBonds.DATA.pokemon(pokemon.getUuid());
        String name = PokemonUtil.displayName(pokemon);
        long now = player.level().getGameTime();
        boolean close = CompanionBonds.CONFIG.friendshipPercent(pokemon.getFriendship()) >= CompanionBonds.CONFIG.shinyLeaves.minimumFriendshipPercent;
        if (manual) {
            if (!close) {
                message(player, Component.translatable("message.companion_bonds.shiny_leaf.not_close", name));
                return true;
            }
            // A stored tick of 0 means the partner has never been searched, so the first manual
            // search is never blocked.
            if (state.lastShinyLeafManualCheckTick > 0L && now - state.lastShinyLeafManualCheckTick < MANUAL_CHECK_COOLDOWN_TICKS) {
                message(player, Component.translatable("message.companion_bonds.shiny_leaf.resting", name));
                return true;
            }
            // The cooldown starts on every close manual search, whether or not a leaf turns up.
            state.lastShinyLeafManualCheckTick = now;
        } else {
            // Automatic rolls stamp the tick even when the partner is not close enough to search.
            state.lastShinyLeafRollTick = now;
            if (!close) return false;
        }

        if (player.getRandom().nextDouble() < CompanionBonds.CONFIG.shinyLeaves.chancePerRoll) {
            GiftSystem.give(player, CompanionItems.shinyLeafStack(1));
            // Stored as floored block coordinates, so x = -3.2 is saved as -4.
            state.lastShinyLeafLocation = (int) Math.floor(player.getX()) + ", " + (int) Math.floor(player.getY()) + ", " + (int) Math.floor(player.getZ());
            message(player, Component.translatable("message.companion_bonds.shiny_leaf.found", name).withStyle(ChatFormatting.GREEN));
            Particles.sparkles(mon, 10);
            if (!state.shinyLeafIntroSeen) {
                state.shinyLeafIntroSeen = true;
                player.sendSystemMessage(Component.translatable("message.companion_bonds.shiny_leaf.intro").withStyle(ChatFormatting.GRAY));
            }
            return true;
        }
        if (manual) message(player, Component.translatable("message.companion_bonds.shiny_leaf.none", name));
        // A manual search always reports back and returns true; an automatic one returns true only
        // when a leaf was found.
        return manual;
    }

    /** Uses one leaf on the partner; at leavesForCrown leaves the partner earns its Shiny Crown. */
    public static boolean applyLeaf(ServerPlayer player, PokemonEntity mon, ItemStack leafStack) {
        if (!CompanionBonds.CONFIG.shinyLeaves.enableShinyLeaves || CompanionBonds.DATA == null) return false;
        Pokemon pokemon = mon.getPokemon();
        PokemonBondState state = CompanionBonds.DATA.pokemon(pokemon.getUuid());
        String name = PokemonUtil.displayName(pokemon);
        if (state.shinyCrownEarned) {
            message(player, Component.translatable("message.companion_bonds.shiny_leaf.crowned", name));
            return false;
        }

        int mask = state.shinyLeafMask & ALL_LEAVES;
        // Finds the lowest unset bit. Mask 0b00101 gives next 1, which makes 0b00111, or three
        // leaves. A full mask gives 5, which sets nothing.
        int next = Integer.numberOfTrailingZeros(~mask);
        if (next < 5) mask |= 1 << next;
        state.shinyLeafMask = mask;
        state.shinyLeavesFound = Integer.bitCount(mask);
        // The leaf is used up even when the mask is already full.
        leafStack.shrink(1);

        // Clamped to 1..5 to fit the mask, so a setting of 8 needs 5 leaves and a setting of 0
        // needs 1.
        int needed = Math.max(1, Math.min(5, CompanionBonds.CONFIG.shinyLeaves.leavesForCrown));
        message(player, Component.translatable("message.companion_bonds.shiny_leaf.applied", name, state.shinyLeavesFound, needed).withStyle(ChatFormatting.GREEN));
        Particles.sparkles(mon, 12);
        if (state.shinyLeavesFound >= needed) {
            state.shinyCrownEarned = true;
            state.shinyLeafMask = ALL_LEAVES;
            // A crown fills every leaf, so with needed at 3 the cards still show five.
            state.shinyLeavesFound = 5;
            state.shinyLeafTrainerCardStar = true;
            state.shinyLeafCertificateAwarded = true;
            if (CompanionBonds.CONFIG.shinyLeaves.giveCrownItem) {
                GiftSystem.give(player, CompanionItems.shinyCrownStack());
            }
            // Passes false where other messages pass the action-bar setting.
            PokemonUtil.send(player, false, Component.translatable("message.companion_bonds.shiny_leaf.crown", name).withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
        }
        return true;
    }

    private static void message(ServerPlayer player, Component message) {
        PokemonUtil.send(player, CompanionBonds.CONFIG.visuals.showMessagesInActionBar, message);
    }
}
