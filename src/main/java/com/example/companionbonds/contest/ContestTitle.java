package com.example.companionbonds.contest;

/**
 * A contest ribbon as the tracker and title line show it: the mark name, and the text put after
 * the Pokémon's name (or null for none).
 */
public record ContestTitle(String markName, String titleSuffix) {
}
