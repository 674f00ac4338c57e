package com.example.companionbonds.item;

import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.battles.interpreter.BattleMessage;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.pokemon.helditem.HeldItemManager;
import com.cobblemon.mod.common.api.pokemon.helditem.HeldItemProvider;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.example.companionbonds.CompanionBonds;
import com.example.companionbonds.system.FriendshipBraceletLogic;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Presents a held Friendship Bracelet to Showdown as a Focus Sash: from full HP its holder survives one
 * knockout blow per battle. When Showdown uses it up, the bracelet logic takes over (consume option,
 * friendship, message, memory, advancement); CompanionTicker restores a remembered bracelet after battle.
 */
public final class FriendshipBraceletHeldItemManager implements HeldItemManager {
    private static final String FOCUS_SASH = "focussash";
    private static final FriendshipBraceletHeldItemManager INSTANCE = new FriendshipBraceletHeldItemManager();

    private FriendshipBraceletHeldItemManager() {}

    public static void register() {
        // Runs before the items are registered: the bracelet is only looked up when a battle asks.
        HeldItemProvider.INSTANCE.register(INSTANCE, Priority.NORMAL);
    }

    @Override
    public String showdownId(BattlePokemon pokemon) {
        Pokemon holder = pokemon.getOriginalPokemon();
        ItemStack held = holder.heldItem();
        if (!CompanionBonds.CONFIG.bracelet.enableFriendshipBracelet || !FriendshipBraceletLogic.isFriendshipBracelet(held)) return null;
        FriendshipBraceletLogic.rememberBattleBracelet(holder, held);
        return FOCUS_SASH;
    }

    @Override
    public Component nameOf(String showdownId) {
        return Component.translatable("item.companion_bonds.friendship_bracelet");
    }

    @Override
    public void handleStartInstruction(BattlePokemon pokemon, PokemonBattle battle, BattleMessage battleMessage) {
    }

    @Override
    public void handleEndInstruction(BattlePokemon pokemon, PokemonBattle battle, BattleMessage battleMessage) {
        // Showdown ends the sash while the holder is still at full HP, before the blow's damage lands.
        // A removal by a move or ability (Knock Off, Fling, Thief...) names its cause in [from]: nothing was survived.
        if (battleMessage.hasOptionalArgument("from")) return;
        Pokemon holder = pokemon.getOriginalPokemon();
        if (!FriendshipBraceletLogic.canActivate(holder, 0)) return;
        FriendshipBraceletLogic.consumeIfConfigured(holder);
        FriendshipBraceletLogic.markUsedThisBattle(holder);
        FriendshipBraceletLogic.afterSuccessfulActivation(holder);
    }

    @Override
    public void give(BattlePokemon pokemon, String showdownId) {
    }

    @Override
    public void take(BattlePokemon pokemon, String showdownId) {
    }

    @Override
    public boolean shouldConsumeItem(BattlePokemon pokemon, PokemonBattle battle, String itemID) {
        // Only bracelet.consumeOnUse uses the bracelet up (consumeIfConfigured).
        return false;
    }
}
