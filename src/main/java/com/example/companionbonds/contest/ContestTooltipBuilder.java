/*
 * Builds the hover card from the Pokémon's stored bond record and hands that record to
 * ContestStatManager for the title line, the five bar lines, the maxed count and the total. When
 * there is no record, or DATA is unset, the record is null, and those methods show every condition
 * as 0 with the default partner line.
 */
package com.example.companionbonds.contest;

import com.cobblemon.mod.common.pokemon.Pokemon;
import com.example.companionbonds.CompanionBonds;
import com.example.companionbonds.data.PokemonBondState;
import com.example.companionbonds.system.FriendshipBraceletLogic;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * The hover card of a shared Contest line: title, the five conditions, mastery, aura, friendship
 * and bracelet. It ends without a newline because callers append to it.
 */
public final class ContestTooltipBuilder {
    private ContestTooltipBuilder() {
    }

    public static MutableComponent hover(Pokemon pokemon, String ownerName) {
        // findPokemon is used instead of pokemon, and its result may be null, which every later
        // call here accepts.
        PokemonBondState state = CompanionBonds.DATA == null ? null : CompanionBonds.DATA.findPokemon(pokemon.getUuid());
        MutableComponent card = Component.literal("");
        card.append(Component.literal(ContestStatManager.titleLine(pokemon, state, ownerName)).withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD));
        for (ContestStat stat : ContestStat.values()) {
            // Each stat line is preceded by its newline, not followed by one, which is how the
            // card ends without a trailing newline.
            card.append(Component.literal("\n")).append(ContestStatManager.fullStatLine(state, stat));
        }
        String custom = ContestRibbonBridge.normalizeCustomEffectId(state == null ? null : state.selectedContestEffect, state);
        // A valid custom effect id takes precedence over the built-in selected aura for the name
        // shown.
        String aura = custom != null ? ContestRibbonBridge.customEffectDisplayName(custom, state) : ContestEffect.selected(state).displayName;
        // For example, three maxed conditions and values summing to 900 show "Maxed 3/5 • Total
        // 900/1275".
        card.append(Component.literal("\nMaxed " + ContestStatManager.maxedCount(state) + "/5 • Total " + ContestStatManager.total(state) + "/" + ContestStat.TOTAL_MAX_VALUE
                + "\nAura: " + aura
                + "\nFriendship: " + pokemon.getFriendship() + "/255"
                + "\nBracelet: " + (FriendshipBraceletLogic.hasBracelet(pokemon) ? "Friendship Bracelet" : "None")).withStyle(ChatFormatting.GRAY));
        return card;
    }
}
