/*
 * Grants Beauty contest points through ContestStatManager when an item is used on a Pokémon,
 * taking the server player from the caller or else from the Pokémon's owner. A static map of award
 * ticks blocks repeat awards in one tick. Each successful award also refreshes the Pokémon's
 * stored bond state.
 */
package com.example.companionbonds.system;

import com.cobblemon.mod.common.pokemon.Pokemon;
import com.example.companionbonds.CompanionBonds;
import com.example.companionbonds.contest.ContestGainReason;
import com.example.companionbonds.contest.ContestStat;
import com.example.companionbonds.contest.ContestStatManager;
import com.example.companionbonds.data.PokemonBondState;
import com.example.companionbonds.util.PokemonUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/**
 * Awards Beauty contest points when an item is used on a Pokémon.
 * At most one award per Pokémon per game tick.
 */
public final class BeautyItemUseSystem {
    /**
     * Maps a Pokémon UUID to the game time of its last successful Beauty award; entries are only
     * written on success and are overwritten, not removed.
     */
    private static final Map<UUID, Long> LAST_BEAUTY_ITEM_TICK = new HashMap<>();

    private BeautyItemUseSystem() {}

    public static void tryAward(Pokemon pokemon) {
        tryAward(pokemon, null);
    }

    public static void tryAward(Pokemon pokemon, ServerPlayer maybePlayer) {
        if (pokemon == null || CompanionBonds.DATA == null || CompanionBonds.CONFIG == null) return;
        ServerPlayer player = maybePlayer;
        // The Object cast lets the owner be pattern-matched as a ServerPlayer; a client-side or
        // offline owner leaves player null and the method exits.
        if (player == null && (Object) pokemon.getOwnerPlayer() instanceof ServerPlayer owner) player = owner;
        if (player == null) return;

        UUID pokemonUuid = pokemon.getUuid();
        long now = player.level().getGameTime();
        Long prior = LAST_BEAUTY_ITEM_TICK.get(pokemonUuid);
        if (prior != null && prior == now) return; // Same tick/event guard for duplicate callbacks.

        int added = ContestStatManager.tryAdd(pokemon, ContestStat.BEAUTY, beautyGain(), ContestGainReason.ITEM_USE);
        // The tick is recorded only when points were really added, so a call that adds nothing
        // leaves the guard open for another try in the same tick.
        if (added > 0) {
            LAST_BEAUTY_ITEM_TICK.put(pokemonUuid, now);
            PokemonBondState state = CompanionBonds.DATA.pokemon(pokemonUuid);
            state.ownerUuid = player.getUUID();
            state.lastKnownName = PokemonUtil.displayName(pokemon);
            state.lowHpSeenTicks = 0;
        }
    }

    private static int beautyGain() {
        // Negative config values clamp to zero, so a gain of -5 awards nothing.
        return CompanionBonds.CONFIG == null ? 10 : Math.max(0, CompanionBonds.CONFIG.contest.beautyHealingGain);
    }
}
