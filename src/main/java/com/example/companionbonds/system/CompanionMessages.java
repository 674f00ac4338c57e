/*
 * Picks partner dialogue by friendship tier. Send-out, battle send-out and petting lines come back
 * as translation keys that end in the tier number. Pasture and walking lines are chosen at random
 * from fixed English text, with the Pokémon's name filled in. Every tier passes through clamp
 * first, so any int maps to a tier from 0 to 4. shouldShow reads the saved bond state for the mute
 * flag.
 */
package com.example.companionbonds.system;

import com.cobblemon.mod.common.pokemon.Pokemon;
import com.example.companionbonds.CompanionBonds;
import com.example.companionbonds.data.PokemonBondState;

import java.util.concurrent.ThreadLocalRandom;

/** Tiered partner dialogue: translation keys for send-out, battle and petting lines, ready text for ambient lines. */
public final class CompanionMessages {
    /**
     * The two line tables have MAX_TIER + 1 rows, and clamp relies on that to keep its indexes in
     * range.
     */
    private static final int MAX_TIER = 4;

    private static final String[][] PASTURE_LINES = {
            {"%s keeps to itself at the edge of the pasture.", "%s glances at you, then goes back to grazing."},
            {"%s notices you and wanders a little closer.", "%s seems calm here."},
            {"%s perks up when it sees you.", "%s trots over to say hello."},
            {"%s runs over, happy to see you again.", "%s wants to show you around its pasture."},
            {"%s lights up the moment you arrive!", "%s stays right by your side, overjoyed you came back."}
    };

    private static final String[][] WALKING_LINES = {
            {"%s follows along quietly.", "%s keeps a careful distance."},
            {"%s looks around curiously as you walk.", "%s is getting used to travelling with you."},
            {"%s hums along beside you.", "%s seems to enjoy the walk."},
            {"%s matches your pace happily.", "%s bumps against you playfully as you walk."},
            {"%s beams at you as you travel together.", "%s wouldn't want to be anywhere but by your side."}
    };

    private CompanionMessages() {}

    /** False when partner messages were muted for this Pokémon with /contest messages. */
    public static boolean shouldShow(Pokemon pokemon) {
        // With no bond data loaded, messages are shown.
        if (CompanionBonds.DATA == null) return true;
        PokemonBondState state = CompanionBonds.DATA.findPokemon(pokemon.getUuid());
        // A Pokémon with no saved state counts as not muted.
        return state == null || !state.companionMessagesMuted;
    }

    public static String wildSendOutKey(int tier) {
        // Worked example: tier 7 yields the key ending in .4, and tier -2 yields the one ending in
        // .0.
        return "message.companion_bonds.send_out." + clamp(tier);
    }

    public static String battleSendOutKey(int tier) {
        return "message.companion_bonds.battle_send_out." + clamp(tier);
    }

    public static String petKey(int tier) {
        return "message.companion_bonds.pet." + clamp(tier);
    }

    public static String pastureText(String pokemonName, int tier) {
        return pick(PASTURE_LINES[clamp(tier)], pokemonName);
    }

    public static String walkingText(String pokemonName, int tier) {
        return pick(WALKING_LINES[clamp(tier)], pokemonName);
    }

    private static String pick(String[] lines, String name) {
        // Each line holds a single %s for the name, and a uniformly random line is taken from the
        // tier's row.
        return String.format(lines[ThreadLocalRandom.current().nextInt(lines.length)], name);
    }

    private static int clamp(int tier) {
        return Math.max(0, Math.min(MAX_TIER, tier));
    }
}
