// Stand-in for Cobblemon's com.cobblemon.mod.common.pokemon.Species (host; not the real mod).
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.types.ElementalType;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;

public class Species {
    private final String name;
    final ElementalType primaryType;
    final ElementalType secondaryType;

    /** Stand-in only: a species by its name (e.g. "Eevee", id cobblemon:eevee) with its types (secondary may be null). */
    public Species(String name, ElementalType primaryType, ElementalType secondaryType) {
        this.name = name;
        this.primaryType = primaryType;
        this.secondaryType = secondaryType;
    }

    public String getName() {
        return name;
    }

    public ResourceLocation getResourceIdentifier() {
        return ResourceLocation.fromNamespaceAndPath("cobblemon", name.toLowerCase(Locale.ROOT));
    }
}
