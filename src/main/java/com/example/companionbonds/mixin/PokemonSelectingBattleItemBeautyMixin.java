/*
 * Awards beauty after a Pokemon-selecting item is applied to a Pokemon in battle. The injection
 * targets applyToBattlePokemon on the PokemonSelectingItem interface. Through reflective helpers
 * on FriendshipBraceletLogic, it finds the Pokemon behind the BattlePokemon and passes it to
 * BeautyItemUseSystem.tryAward. Nothing here checks whether the item actually succeeded.
 */
package com.example.companionbonds.mixin;

import com.cobblemon.mod.common.api.item.PokemonSelectingItem;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.example.companionbonds.system.BeautyItemUseSystem;
import com.example.companionbonds.system.FriendshipBraceletLogic;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = PokemonSelectingItem.class, remap = false)
public interface PokemonSelectingBattleItemBeautyMixin {
    @Inject(
            method = "applyToBattlePokemon",
            at = @At("RETURN"),
            require = 0,
            remap = false
    )
    private void companionbonds$beautyFromSuccessfulBattleItem(
            ServerPlayer player,
            ItemStack stack,
            BattlePokemon battlePokemon,
            CallbackInfo ci
    ) {
        // A null battle Pokemon leaves nothing to resolve, so the reflective lookups below are
        // skipped.
        if (battlePokemon == null) {
            return;
        }

        // Both getters are called by name through FriendshipBraceletLogic.invokeNoArg, and each
        // result is tested with instanceof, so anything that is not a Pokemon is ignored rather
        // than cast.
        Object effected = FriendshipBraceletLogic.invokeNoArg(battlePokemon, "getEffectedPokemon");
        // The effected Pokemon is preferred; the original Pokemon is asked for only when the first
        // lookup does not give a Pokemon, e.g. when it returns null.
        Object value = effected instanceof Pokemon
                ? effected
                : FriendshipBraceletLogic.invokeNoArg(battlePokemon, "getOriginalPokemon");

        // If neither lookup gave a Pokemon, no award is attempted.
        if (value instanceof Pokemon pokemon) {
            BeautyItemUseSystem.tryAward(pokemon, player);
        }
    }
}
