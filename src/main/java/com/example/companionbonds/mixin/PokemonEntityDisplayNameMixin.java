package com.example.companionbonds.mixin;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.example.companionbonds.util.DynamicPokemonTitleResolver;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = PokemonEntity.class, remap = false)
public abstract class PokemonEntityDisplayNameMixin {
    @Inject(method = "getTitledName", at = @At("RETURN"), cancellable = true, require = 0)
    private void companionbonds$dynamicPerfectPartnersTitledName(CallbackInfoReturnable<MutableComponent> cir) {
        // The cast through Object is needed because this mixin class is unrelated to PokemonEntity
        // at compile time.
        Component resolved = DynamicPokemonTitleResolver.resolve((PokemonEntity) (Object) this);
        // getTitledName is declared to return MutableComponent, so a plain Component is copied
        // into a mutable one rather than set directly.
        if (resolved instanceof MutableComponent mutable) {
            cir.setReturnValue(mutable);
        } else if (resolved != null) {
            cir.setReturnValue(resolved.copy());
        }
    }

    /**
     * If PokemonEntity overrides getDisplayName, this hook reaches that override, which an
     * injection into Entity's own method body would not.
     */
    @Inject(method = "getDisplayName", at = @At("RETURN"), cancellable = true, require = 0)
    private void companionbonds$dynamicPerfectPartnersEntityDisplayName(CallbackInfoReturnable<Component> cir) {
        Component resolved = DynamicPokemonTitleResolver.resolve((PokemonEntity) (Object) this);
        if (resolved != null) {
            cir.setReturnValue(resolved);
        }
    }

    @Inject(method = "getName", at = @At("RETURN"), cancellable = true, require = 0)
    private void companionbonds$dynamicPerfectPartnersEntityName(CallbackInfoReturnable<Component> cir) {
        Component resolved = DynamicPokemonTitleResolver.resolve((PokemonEntity) (Object) this);
        if (resolved != null) {
            cir.setReturnValue(resolved);
        }
    }

    /**
     * A non-null title here also gives the entity a custom name where the original returned null.
     */
    @Inject(method = "getCustomName", at = @At("RETURN"), cancellable = true, require = 0)
    private void companionbonds$dynamicPerfectPartnersEntityCustomName(CallbackInfoReturnable<Component> cir) {
        Component resolved = DynamicPokemonTitleResolver.resolve((PokemonEntity) (Object) this);
        if (resolved != null) {
            cir.setReturnValue(resolved);
        }
    }
}
