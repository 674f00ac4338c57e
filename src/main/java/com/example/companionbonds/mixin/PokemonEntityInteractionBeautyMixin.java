/*
 * Gives BeautyItemUseSystem a chance to award beauty after an ability-changing item has been used
 * on a Pokemon entity. The handler acts only when the item's processInteraction reports success.
 * The target class is named as a string, and require = 0 lets loading continue if the method is
 * not found.
 */
package com.example.companionbonds.mixin;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.example.companionbonds.system.BeautyItemUseSystem;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "com.cobblemon.mod.common.item.interactive.ability.AbilityChangeItem", remap = false)
public abstract class PokemonEntityInteractionBeautyMixin {
    @Inject(
            method = "processInteraction",
            at = @At("RETURN"),
            require = 0,
            remap = false
    )
    private void companionbonds$beautyFromSuccessfulEntityItem(
            ServerPlayer player,
            PokemonEntity entity,
            ItemStack stack,
            CallbackInfoReturnable<Boolean> cir
    ) {
        // Boolean.TRUE.equals treats a null return the same as false, so only an explicit true
        // result counts as a successful use.
        if (!Boolean.TRUE.equals(cir.getReturnValue())) {
            return;
        }
        // Without an entity there is no Pokemon to look up, so nothing is awarded.
        if (entity == null) {
            return;
        }

        // The award goes to the Pokemon data behind the entity, not to the entity object.
        Pokemon pokemon = entity.getPokemon();
        BeautyItemUseSystem.tryAward(pokemon, player);
    }
}
