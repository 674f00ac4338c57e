/*
 * Reads a Pokémon's species id, shininess and aspects as plain values for rendering, falling back
 * to Bulbasaur, not shiny or the aspects read so far when a read fails. encodedAspects joins the
 * aspects into a single string, and decodeAspects turns that string back into a list. Both add
 * "shiny" when the flag is set.
 */
package com.example.companionbonds.util;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class PokemonRenderData {
    /**
     * The ASCII unit separator is the delimiter between encoded aspects.
     */
    private static final String SEP = "\u001F";

    private PokemonRenderData() {}

    public static String speciesId(Pokemon pokemon) {
        try {
            Object id = pokemon.getSpecies().getResourceIdentifier();
            return id == null ? "cobblemon:bulbasaur" : String.valueOf(id);
        } catch (Throwable ignored) {
            return "cobblemon:bulbasaur";
        }
    }

    public static boolean shiny(Pokemon pokemon) {
        try {
            return pokemon.getShiny();
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static String encodedAspects(Pokemon pokemon) {
        List<String> aspects = new ArrayList<>();
        try {
            for (String aspect : pokemon.getAspects()) {
                if (aspect != null && !aspect.isBlank()) aspects.add(aspect);
            }
        } catch (Throwable ignored) {
            // Continue with whatever aspects were collected.
        }
        // The shiny flag is added as an aspect only if no aspect already equals "shiny", ignoring
        // case.
        if (shiny(pokemon) && aspects.stream().noneMatch(a -> a.equalsIgnoreCase("shiny"))) aspects.add("shiny");
        return String.join(SEP, aspects);
    }

    public static List<String> decodeAspects(String encoded, boolean shiny) {
        List<String> aspects = new ArrayList<>();
        if (encoded != null && !encoded.isBlank()) {
            for (String part : encoded.split(SEP, -1)) {
                String clean = part == null ? "" : part.trim();
                if (!clean.isBlank()) aspects.add(clean.toLowerCase(Locale.ROOT));
            }
        }
        if (shiny && aspects.stream().noneMatch(a -> a.equalsIgnoreCase("shiny"))) aspects.add("shiny");
        // The list is never empty: with no aspects it holds one empty string.
        if (aspects.isEmpty()) aspects.add("");
        return aspects;
    }
}
