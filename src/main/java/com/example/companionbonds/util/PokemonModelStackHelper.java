/*
 * Creates item stacks for Cobblemon's pokemon_model item, carrying a species id, a set of aspects
 * and an optional custom name. If that item is not registered, it returns an item frame bearing
 * the name instead. The species and aspects go into a data component that is looked up by id in
 * the registry. If that step fails, the stack is still returned without the component.
 */
package com.example.companionbonds.util;

import com.cobblemon.mod.common.item.components.PokemonItemComponent;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Creates Cobblemon Pokémon model item stacks. */
public final class PokemonModelStackHelper {
    private static final ResourceLocation MODEL_ID = ResourceLocation.fromNamespaceAndPath("cobblemon", "pokemon_model");
    private static final ResourceLocation POKEMON_ITEM_COMPONENT = ResourceLocation.fromNamespaceAndPath("cobblemon", "pokemon_item");

    private PokemonModelStackHelper() {}

    public static ItemStack createNamedModel(String pokemonName) {
        // The placeholder species Bulbasaur with no aspects; the result is meant to be identified
        // by its custom name.
        return createModelStack("cobblemon:bulbasaur", List.of(), false, pokemonName);
    }

    public static ItemStack createModelStack(String speciesId, List<String> aspects, boolean shiny, String pokemonName) {
        // Without the registered pokemon_model item, fall back to a named item frame instead of an empty stack.
        Item item = BuiltInRegistries.ITEM.get(MODEL_ID);
        // A registry lookup for an unknown id yields air, so both null and AIR mean the model item
        // is absent.
        if (item == null || item == Items.AIR) {
            ItemStack fallback = new ItemStack(Items.ITEM_FRAME);
            if (pokemonName != null && !pokemonName.isBlank()) fallback.set(DataComponents.CUSTOM_NAME, Component.literal(pokemonName));
            return fallback;
        }

        ItemStack stack = new ItemStack(item);
        // A LinkedHashSet drops blank and duplicate aspects but keeps their given order, and
        // adding "shiny" twice has no effect.
        Set<String> aspectSet = new LinkedHashSet<>();
        if (aspects != null) {
            for (String aspect : aspects) {
                if (aspect != null && !aspect.isBlank()) aspectSet.add(aspect);
            }
        }
        if (shiny) aspectSet.add("shiny");
        applyPokemonItemComponent(stack, normalizeSpeciesId(speciesId), aspectSet);
        if (pokemonName != null && !pokemonName.isBlank()) stack.set(DataComponents.CUSTOM_NAME, Component.literal(pokemonName));
        return stack;
    }

    private static void applyPokemonItemComponent(ItemStack stack, String speciesId, Set<String> aspects) {
        try {
            // The component is set only when its type is registered; an invalid species id or any
            // other failure is swallowed, leaving the item without species data.
            DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(POKEMON_ITEM_COMPONENT);
            if (type != null) {
                PokemonItemComponent component = new PokemonItemComponent(ResourceLocation.parse(speciesId), aspects, null);
                // The cast assumes the registry entry under cobblemon:pokemon_item holds
                // PokemonItemComponent values.
                @SuppressWarnings("unchecked")
                DataComponentType<PokemonItemComponent> typed = (DataComponentType<PokemonItemComponent>) type;
                stack.set(typed, component);
            }
        } catch (Throwable ignored) {
        }
    }

    private static String normalizeSpeciesId(String speciesId) {
        if (speciesId == null || speciesId.isBlank()) return "cobblemon:bulbasaur";
        // A bare id gets the cobblemon namespace, so "pikachu" becomes "cobblemon:pikachu", while
        // "mymod:foo" is kept as is.
        return speciesId.contains(":") ? speciesId : "cobblemon:" + speciesId;
    }
}
