// Stand-in for Cobblemon's com.cobblemon.mod.common.item.components.PokemonItemComponent (host; not the real mod).
package com.cobblemon.mod.common.item.components;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

import org.joml.Vector4f;

/** The species and aspects a pokemon_model item shows. */
public final class PokemonItemComponent {
    private final ResourceLocation species;
    private final Set<String> aspects;

    /**
     * tint is dropped, whereas Cobblemon's component keeps it.
     */
    public PokemonItemComponent(ResourceLocation species, Set<String> aspects, Vector4f tint) {
        this.species = species;
        this.aspects = aspects;
    }

    public ResourceLocation getSpecies() {
        return species;
    }

    public Set<String> getAspects() {
        return aspects;
    }
}
