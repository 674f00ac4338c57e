/*
 * Calls BeautyItemUseSystem.tryAward after a PP Up or Ether item finishes applying to one move of
 * a Pokemon. The full descriptor selects the applyToPokemon overload that takes a Move, so any
 * other overload of that name is not hooked. require = 0 lets each target load even if that
 * overload is not found.
 */
package com.example.companionbonds.mixin;

import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.example.companionbonds.system.BeautyItemUseSystem;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = {
        "com.cobblemon.mod.common.item.interactive.PPUpItem",
        "com.cobblemon.mod.common.item.interactive.EtherItem"
}, remap = false)
public abstract class PokemonMoveSelectingItemBeautyMixin {
    @Inject(
            method = "applyToPokemon(Lnet/minecraft/server/level/ServerPlayer;Lnet/minecraft/world/item/ItemStack;Lcom/cobblemon/mod/common/pokemon/Pokemon;Lcom/cobblemon/mod/common/api/moves/Move;)V",
            at = @At("RETURN"),
            require = 0,
            remap = false
    )
    private void companionbonds$beautyFromSuccessfulMoveItem(
            ServerPlayer player,
            ItemStack stack,
            Pokemon pokemon,
            Move move,
            CallbackInfo ci
    ) {
        // The hooked method returns void, so nothing here tells whether the item had an effect,
        // and every normal return leads to this call.
        BeautyItemUseSystem.tryAward(pokemon, player);
    }
}
