/*
 * Replaces the text returned by Pokemon.getDisplayName with a title from
 * DynamicPokemonTitleResolver, after the original method has built its own name; when the resolver
 * gives null, the original name stays.
 */
package com.example.companionbonds.mixin;

import com.cobblemon.mod.common.pokemon.Pokemon;
import com.example.companionbonds.util.DynamicPokemonTitleResolver;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = Pokemon.class, remap = false)
public abstract class PokemonDisplayNameMixin {
    @Inject(method = "getDisplayName", at = @At("RETURN"), cancellable = true, require = 0)
    private void companionbonds$dynamicPerfectPartnersTitle(boolean includeMark, CallbackInfoReturnable<MutableComponent> cir) {
        // Only calls that ask for the marked name are rewritten, and calls with includeMark false
        // return the original name unchanged.
        if (!includeMark) {
            return;
        }

        // The cast goes through Object because the mixin class is not a Pokemon at compile time,
        // while at runtime this is the target Pokemon instance.
        Component resolved = DynamicPokemonTitleResolver.resolve((Pokemon) (Object) this);
        // The target returns MutableComponent, so a resolved Component that is not already mutable
        // is copied into one before it is set.
        if (resolved instanceof MutableComponent mutable) {
            cir.setReturnValue(mutable);
        } else if (resolved != null) {
            cir.setReturnValue(resolved.copy());
        }
    }
}
