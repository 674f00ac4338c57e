/*
 * When an entity is a PokemonEntity, replaces the results of three name getters on the base Entity
 * class with the title from DynamicPokemonTitleResolver. Each handler runs when the getter
 * returns. It checks the entity's runtime type, resolves the title and overrides the value only
 * when the resolver gives a non-null result. require = 0 on each injection lets the mixin apply
 * even if a target method is not found, so that hook is simply absent rather than failing the
 * load.
 */
package com.example.companionbonds.mixin;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.example.companionbonds.util.DynamicPokemonTitleResolver;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Entity.class)
public abstract class PokemonEntityBaseNameMixin {
    @Inject(method = "getDisplayName", at = @At("RETURN"), cancellable = true, require = 0)
    private void companionbonds$dynamicPokemonEntityDisplayNameFallback(CallbackInfoReturnable<Component> cir) {
        // The mixin is woven into Entity, so every entity passes through this handler, and this
        // check leaves all non-Pokemon entities' names untouched.
        if (!((Object) this instanceof PokemonEntity pokemonEntity)) {
            return;
        }

        // A null result means no title applies, so the display name the game computed is returned
        // as is.
        Component resolved = DynamicPokemonTitleResolver.resolve(pokemonEntity);
        if (resolved != null) {
            cir.setReturnValue(resolved);
        }
    }

    @Inject(method = "getName", at = @At("RETURN"), cancellable = true, require = 0)
    private void companionbonds$dynamicPokemonEntityNameFallback(CallbackInfoReturnable<Component> cir) {
        // Same type filter as the display-name handler, applied to the plain name getter.
        if (!((Object) this instanceof PokemonEntity pokemonEntity)) {
            return;
        }

        Component resolved = DynamicPokemonTitleResolver.resolve(pokemonEntity);
        if (resolved != null) {
            cir.setReturnValue(resolved);
        }
    }

    /**
     * The original getCustomName may return null for an unnamed entity, but a resolved title
     * replaces even that null, so the Pokemon entity then reports a custom name.
     */
    @Inject(method = "getCustomName", at = @At("RETURN"), cancellable = true, require = 0)
    private void companionbonds$dynamicPokemonEntityCustomNameFallback(CallbackInfoReturnable<Component> cir) {
        if (!((Object) this instanceof PokemonEntity pokemonEntity)) {
            return;
        }

        Component resolved = DynamicPokemonTitleResolver.resolve(pokemonEntity);
        if (resolved != null) {
            cir.setReturnValue(resolved);
        }
    }
}
