// Stand-in for Cobblemon's com.cobblemon.mod.common.api.pokemon.helditem.HeldItemManager (host; not the real mod).
package com.cobblemon.mod.common.api.pokemon.helditem;

import com.cobblemon.mod.common.api.battles.interpreter.BattleMessage;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import net.minecraft.network.chat.Component;

/** What a battle asks of a held item: its Showdown id at team building, its name, and Showdown's item lines (-item / -enditem). */
public interface HeldItemManager {
    String showdownId(BattlePokemon pokemon);

    Component nameOf(String showdownId);

    void handleStartInstruction(BattlePokemon pokemon, PokemonBattle battle, BattleMessage battleMessage);

    void handleEndInstruction(BattlePokemon pokemon, PokemonBattle battle, BattleMessage battleMessage);

    void give(BattlePokemon pokemon, String showdownId);

    void take(BattlePokemon pokemon, String showdownId);

    boolean shouldConsumeItem(BattlePokemon pokemon, PokemonBattle battle, String itemID);
}
