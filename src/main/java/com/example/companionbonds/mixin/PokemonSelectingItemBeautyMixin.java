/*
 * Calls BeautyItemUseSystem.tryAward after any of fifteen Cobblemon items that are applied to a
 * single Pokemon reports success. Examples are potions, candies, mints and revives. The item
 * classes are named as strings and share one handler. The explicit descriptor picks the
 * applyToPokemon overload that takes a player, a stack and a Pokemon and returns an
 * InteractionResultHolder. The handler reads that returned holder and awards only on a SUCCESS
 * result.
 */
package com.example.companionbonds.mixin;

import com.cobblemon.mod.common.pokemon.Pokemon;
import com.example.companionbonds.system.BeautyItemUseSystem;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = {
        "com.cobblemon.mod.common.item.interactive.BerryJuiceItem",
        "com.cobblemon.mod.common.item.interactive.CandyItem",
        "com.cobblemon.mod.common.item.interactive.EVIncreaseItem",
        "com.cobblemon.mod.common.item.interactive.ElixirItem",
        "com.cobblemon.mod.common.item.interactive.EnergyRootItem",
        "com.cobblemon.mod.common.item.interactive.FreshStartMochiItem",
        "com.cobblemon.mod.common.item.interactive.HealPowderItem",
        "com.cobblemon.mod.common.item.interactive.HyperTrainingItem",
        "com.cobblemon.mod.common.item.interactive.LinkCableItem",
        "com.cobblemon.mod.common.item.interactive.MintItem",
        "com.cobblemon.mod.common.item.interactive.PonigiriItem",
        "com.cobblemon.mod.common.item.interactive.PotionItem",
        "com.cobblemon.mod.common.item.interactive.RemedyItem",
        "com.cobblemon.mod.common.item.interactive.ReviveItem",
        "com.cobblemon.mod.common.item.interactive.StatusCureItem"
}, remap = false)
public abstract class PokemonSelectingItemBeautyMixin {
    // require = 0 means a listed class without this exact overload is skipped instead of stopping
    // the game from loading.
    @Inject(
            method = "applyToPokemon(Lnet/minecraft/server/level/ServerPlayer;Lnet/minecraft/world/item/ItemStack;Lcom/cobblemon/mod/common/pokemon/Pokemon;)Lnet/minecraft/world/InteractionResultHolder;",
            at = @At("RETURN"),
            require = 0,
            remap = false
    )
    private void companionbonds$beautyFromSuccessfulPokemonItem(
            ServerPlayer player,
            ItemStack stack,
            Pokemon pokemon,
            CallbackInfoReturnable<InteractionResultHolder> cir
    ) {
        // The raw holder type matches the erased return type in the descriptor, so only getResult
        // is read and the payload is ignored.
        InteractionResultHolder result = cir.getReturnValue();
        // Only SUCCESS counts. A null holder and any other InteractionResult, such as CONSUME,
        // PASS or FAIL, return before the award.
        if (result == null || result.getResult() != InteractionResult.SUCCESS) {
            return;
        }

        // Reached only after a confirmed SUCCESS, so each successful item use makes exactly one
        // award attempt for the selected Pokemon.
        BeautyItemUseSystem.tryAward(pokemon, player);
    }
}
