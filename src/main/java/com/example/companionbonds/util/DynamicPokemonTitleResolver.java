/*
 * Builds the coloured title line shown for a Pokémon, or null when no title applies. It first
 * picks a mark id: the Pokémon's active mark, or else the contest ribbon id stored in its bond
 * state. A client-side cached title wins if it matches that mark. Otherwise the resolver tries a
 * custom title from the bond state, then the three fixed perfect-partner titles, each of which
 * needs its awarded flag. In every styled line the Pokémon's own name stays uncoloured and only
 * the surrounding title text takes the tint.
 */
package com.example.companionbonds.util;

import com.cobblemon.mod.common.api.mark.Mark;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.example.companionbonds.CompanionBonds;
import com.example.companionbonds.client.CustomTitleClientCache;
import com.example.companionbonds.contest.ContestRibbonBridge;
import com.example.companionbonds.data.PokemonBondState;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;

/**
 * Resolves the display line for the currently active perfect-partner or custom title of a Pokémon.
 */
public final class DynamicPokemonTitleResolver {
    private DynamicPokemonTitleResolver() {}

    /**
     * Any exception from reading the entity's Pokémon or from resolving it becomes null, so
     * callers only ever see a title or null.
     */
    public static Component resolve(PokemonEntity entity) {
        if (entity == null) return null;
        try {
            return resolve(entity.getPokemon());
        } catch (Throwable ignored) {
            return null;
        }
    }

    public static Component resolve(Pokemon pokemon) {
        if (pokemon == null) return null;

        // activeMarkId returns an empty string rather than null, so the blank checks below cover
        // both the no-mark and error cases.
        String activeId = activeMarkId(pokemon);
        PokemonBondState state = CompanionBonds.DATA == null ? null : CompanionBonds.DATA.findPokemon(pokemon.getUuid());
        // Normalised to an empty string when no data store, no record or no stored id exists, so
        // later equals and isBlank calls need no null guards.
        String storedActiveId = state == null || state.activeContestRibbonId == null ? "" : state.activeContestRibbonId;

        // Fall back to the stored mark when none is active, and prefer a stored specific custom
        // title over the generic custom-title mark.
        if (activeId.isBlank()) activeId = storedActiveId;
        else if ("companion_bonds:custom_title".equals(activeId) && ContestRibbonBridge.isCustomTitleId(storedActiveId)) activeId = storedActiveId;

        String baseName = baseName(pokemon);
        CustomTitleClientCache.Entry cached = CustomTitleClientCache.get(pokemon.getUuid());
        // The cache is checked before the state null check, so a cached title can still render
        // when this side has no bond record for the Pokémon.
        if (cached != null && cached.title() != null && !cached.title().isBlank() && cacheCanRenderForActiveMark(cached, activeId, storedActiveId)) {
            return styledTitleLine(cached.title(), baseName, cached.color());
        }

        // Without a bond record there is nothing to build a custom or partner title from.
        if (state == null) return null;

        PokemonBondState.CustomTitleEntry custom = ContestRibbonBridge.customTitleById(state, activeId);
        // If the lookup by id fails but a custom title is stored, and the chosen id is blank or is
        // itself a custom-title id, use the state's active custom title instead.
        if (custom == null && ContestRibbonBridge.isCustomTitleId(storedActiveId) && (activeId.isBlank() || ContestRibbonBridge.isCustomTitleId(activeId))) {
            custom = ContestRibbonBridge.activeCustomTitle(state);
        }
        // The generic custom-title mark, or no mark at all, also falls back to the state's active
        // custom title.
        if (custom == null && (activeId.isBlank() || "companion_bonds:custom_title".equals(activeId))) {
            custom = ContestRibbonBridge.activeCustomTitle(state);
        }
        if (custom != null) {
            // 0xFFE8A3 is passed as the fallback argument, the same tint the Perfect Partner line
            // uses.
            int color = ContestRibbonBridge.customTitleColor(custom, 0xFFE8A3);
            return customTitleComponent(custom, baseName, color);
        }

        // Fixed perfect-partner marks: the title text is tinted, the Pokémon name is not.
        boolean goopyActive = "companion_bonds:inks_partner".equals(activeId);
        // Each fixed title needs both its mark chosen and its awarded flag set; for a Pokémon
        // named Eevee this yields "Goopy Eevee" with only "Goopy " tinted.
        if (goopyActive && state.inkPartnerTitleAwarded) return styledTitleLine("Goopy " + baseName, baseName, 0xB8A1E5);

        boolean ellieActive = "companion_bonds:ellies_partner".equals(activeId);
        if (ellieActive && state.elliePartnerTitleAwarded) return styledTitleLine("Ellie's " + baseName, baseName, 0xF78C9E);

        boolean perfectActive = "companion_bonds:perfect_partner".equals(activeId);
        if (perfectActive && state.perfectPartnerTitleAwarded) return styledTitleLine(baseName + " the Perfect Partner", baseName, 0xFFE8A3);

        return null;
    }

    private static Component customTitleComponent(PokemonBondState.CustomTitleEntry custom, String baseName, int color) {
        String name = safeBaseName(baseName);
        String template = custom == null || custom.template == null ? "" : custom.template.trim();
        // An entry with no usable template shows just the plain name.
        if (template.isBlank()) return Component.literal(name);

        // Templates with a name placeholder are formatted first and then colored around the name span;
        // plain templates are attached as a colored prefix or suffix to the uncolored name.
        if (template.contains("%1$s") || template.contains("{name}") || template.contains("%s")) {
            // The bridge fills the placeholder with the name; styledTitleLine then colours
            // everything around that name.
            String line = ContestRibbonBridge.customTitleLine(custom, name);
            return styledTitleLine(line, name, color);
        }

        // Prefix templates read "template name" and others read "name template", each joined by a
        // single space that carries the title colour.
        if (ContestRibbonBridge.isCustomTitlePrefix(custom)) {
            return colored(template + " ", color).append(Component.literal(name));
        }
        return Component.literal(name).append(colored(" " + template, color));
    }

    /**
     * Splits the line at the first occurrence of the name. For example, "Ellie's Eevee" with name
     * "Eevee" gives index 8: the 8-character prefix is coloured, the name is plain, and after is
     * 13, the full length, so no suffix part is added.
     */
    private static Component styledTitleLine(String fullTitle, String baseName, int color) {
        String line = fullTitle == null ? "" : fullTitle;
        String name = safeBaseName(baseName);
        if (line.isBlank()) return Component.literal(name);

        int index = line.indexOf(name);
        // If the name does not appear in the line, there is no span to leave plain, so the whole
        // line is tinted.
        if (index < 0) return Component.literal(line).withStyle(style -> style.withColor(TextColor.fromRgb(color)));

        // An unstyled empty root holds the pieces as siblings, so the colour on the title parts
        // never reaches the name part.
        MutableComponent result = Component.literal("");
        if (index > 0) result.append(colored(line.substring(0, index), color));
        result.append(Component.literal(name));
        int after = index + name.length();
        if (after < line.length()) result.append(colored(line.substring(after), color));
        return result;
    }

    private static MutableComponent colored(String text, int color) {
        return Component.literal(text).withStyle(style -> style.withColor(TextColor.fromRgb(color)));
    }

    private static String safeBaseName(String baseName) {
        // Blank or null names fall back to "Pokémon", so indexOf and literal text never receive an
        // empty name.
        return baseName == null || baseName.isBlank() ? "Pokémon" : baseName;
    }

    private static boolean isPerfectPartnersDynamicTitle(String id) {
        return ContestRibbonBridge.isCustomTitleId(id)
                || "companion_bonds:inks_partner".equals(id)
                || "companion_bonds:ellies_partner".equals(id)
                || "companion_bonds:perfect_partner".equals(id);
    }

    /**
     * With no chosen mark, the cache is usable if nothing is stored, if it matches the stored id,
     * or if both are custom-title ids. With a mark, it is usable on an exact match, or when the
     * generic custom-title mark meets any cached custom-title id. It is also usable when two
     * custom-title ids meet and the stored id is blank or equals either one.
     */
    private static boolean cacheCanRenderForActiveMark(CustomTitleClientCache.Entry cached, String activeId, String storedActiveId) {
        String cachedId = cached.markId() == null ? "" : cached.markId();
        String active = activeId == null ? "" : activeId;
        String stored = storedActiveId == null ? "" : storedActiveId;
        if (active.isBlank()) return stored.isBlank() || cachedId.equals(stored)
                || (ContestRibbonBridge.isCustomTitleId(stored) && ContestRibbonBridge.isCustomTitleId(cachedId));
        if (active.equals(cachedId)) return true;
        if ("companion_bonds:custom_title".equals(active) && ContestRibbonBridge.isCustomTitleId(cachedId)) return true;
        if (ContestRibbonBridge.isCustomTitleId(active) && ContestRibbonBridge.isCustomTitleId(cachedId)
                && (stored.isBlank() || active.equals(stored) || cachedId.equals(stored))) return true;
        return false;
    }

    /**
     * Any missing mark, missing identifier or exception gives an empty string.
     */
    private static String activeMarkId(Pokemon pokemon) {
        try {
            Mark active = pokemon.getActiveMark();
            if (active == null || active.getIdentifier() == null) return "";
            return active.getIdentifier().toString();
        } catch (Throwable ignored) {
            return "";
        }
    }

    private static String baseName(Pokemon pokemon) {
        try {
            // Any failure to read the display name falls back to "Pokémon", matching safeBaseName.
            return pokemon.getDisplayName(false).getString();
        } catch (Throwable ignored) {
            return "Pokémon";
        }
    }
}
