/*
 * All reads go through get and all writes through put, which clamps values, and the values live
 * directly in the per-Pokémon state held by CompanionBonds.DATA. tryAdd is the gameplay path: it
 * checks the config and bracelet rules, applies the bracelet boost, awards ribbons on reaching the
 * maximum and announces progress. The admin methods write through put without the enable checks or
 * messages. tryAdd, adminSet and refreshRibbons can all reach awardMaxed again for a stat that is
 * already maxed, so its one-time steps are guarded by flags in the state. The remaining methods
 * format titles and stat lines for display.
 */
package com.example.companionbonds.contest;

import com.cobblemon.mod.common.api.mark.Mark;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.example.companionbonds.CompanionBonds;
import com.example.companionbonds.data.PokemonBondState;
import com.example.companionbonds.system.FriendshipBraceletLogic;
import com.example.companionbonds.util.PokemonUtil;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;

/**
 * Reads and changes the five Contest conditions (0..255 each) stored in {@link PokemonBondState},
 * and awards the stat and master ribbons when a condition reaches its maximum.
 */
public final class ContestStatManager {
    /**
     * The maximum of each of the five conditions, which matches ContestStat.TOTAL_MAX_VALUE = 255
     * * 5.
     */
    private static final int MAX_VALUE = 255;
    /**
     * Milestones fall at 64, 128 and 192. 256 is never reached because values stop at 255, and
     * reaching 255 gets its own message.
     */
    private static final int MILESTONE_STEP = 64;
    private static final ContestTitle MASTER_TITLE = new ContestTitle("Contest Master Ribbon", "the Contest Master");

    private ContestStatManager() {
    }

    public static int get(PokemonBondState state, ContestStat stat) {
        // A missing record reads as 0, so display code can pass null for a Pokémon with no stored
        // state.
        if (state == null) return 0;
        // The switch expression has no default, so adding a ContestStat constant makes this fail
        // to compile until a case and a field exist for it. The switch in put must be extended the
        // same way.
        return switch (stat) {
            case COOL -> state.contestCool;
            case BEAUTY -> state.contestBeauty;
            case CUTE -> state.contestCute;
            case SMART -> state.contestSmart;
            case TOUGH -> state.contestTough;
        };
    }

    private static void put(PokemonBondState state, ContestStat stat, int value) {
        // For example, 250 + 10 is stored as 255, and 20 - 30 is stored as 0.
        int clamped = Math.max(0, Math.min(MAX_VALUE, value));
        switch (stat) {
            case COOL -> state.contestCool = clamped;
            case BEAUTY -> state.contestBeauty = clamped;
            case CUTE -> state.contestCute = clamped;
            case SMART -> state.contestSmart = clamped;
            case TOUGH -> state.contestTough = clamped;
        }
    }

    public static boolean isMaxed(PokemonBondState state, ContestStat stat) {
        return get(state, stat) >= MAX_VALUE;
    }

    public static boolean allMaxed(PokemonBondState state) {
        // True only when all five conditions are at 255.
        return maxedCount(state) == ContestStat.values().length;
    }

    public static int maxedCount(PokemonBondState state) {
        int count = 0;
        for (ContestStat stat : ContestStat.values()) {
            if (isMaxed(state, stat)) count++;
        }
        return count;
    }

    public static int total(PokemonBondState state) {
        int total = 0;
        for (ContestStat stat : ContestStat.values()) total += get(state, stat);
        return total;
    }

    /**
     * Grows a condition from play. Returns the amount actually added, 0 when growth is off,
     * locked behind the bracelet, or the condition is already maxed.
     */
    public static int tryAdd(Pokemon pokemon, ContestStat stat, int amount, ContestGainReason reason) {
        if (!CompanionBonds.CONFIG.contest.enableContestStats) return 0;
        if (CompanionBonds.CONFIG.contest.braceletLocksContestGrowth && !FriendshipBraceletLogic.hasBracelet(pokemon)) return 0;
        PokemonBondState state = CompanionBonds.DATA.pokemon(pokemon.getUuid());
        int before = get(state, stat);
        // An already maxed condition returns here, before the boost, so it triggers no second
        // award and no message.
        if (before >= MAX_VALUE) return 0;
        // The bracelet boost is applied before clamping, so the return value is the clamped
        // difference. For example, from 250, a boosted gain of 10 stores 255 and returns 5.
        put(state, stat, before + FriendshipBraceletLogic.boostContestGain(pokemon, amount));
        int after = get(state, stat);
        // Ribbons are written before announce runs, and announce chooses its message from the
        // stored values alone.
        if (after >= MAX_VALUE) awardMaxed(pokemon, state, stat);
        announce(pokemon, state, stat, before, after);
        return after - before;
    }

    /** Tough grows by one point for every configured number of blocks travelled together. */
    public static void addWalkingProgress(Pokemon pokemon, PokemonBondState state, double blocksMoved) {
        double blocksPerPoint = CompanionBonds.CONFIG.contest.toughWalkingBlocksPerPoint;
        // Anything non-finite or under 4 blocks falls back to 4. This prevents a zero or NaN
        // setting from making the division below yield infinity or NaN.
        if (!Double.isFinite(blocksPerPoint) || blocksPerPoint < 4.0) blocksPerPoint = 4.0;
        // A corrupted, non-finite accumulator restarts from 0 rather than spreading NaN into every
        // later sum.
        double walked = Double.isFinite(state.contestToughWalkAccumulator) ? state.contestToughWalkAccumulator : 0.0;
        walked += blocksMoved;
        // For example, with 32 blocks per point, a carried 30 plus 5 blocks moved gives 35, which
        // is 1 point with a remainder of 3.
        int points = (int) (walked / blocksPerPoint);
        // The remainder is stored even when tryAdd then adds nothing, because growth is off or the
        // condition is maxed. The accumulator therefore always stays below one point's worth of
        // blocks.
        state.contestToughWalkAccumulator = walked - points * blocksPerPoint;
        if (points > 0) tryAdd(pokemon, ContestStat.TOUGH, points, ContestGainReason.LONG_DISTANCE_TRAVEL);
    }

    private static void announce(Pokemon pokemon, PokemonBondState state, ContestStat stat, int before, int after) {
        if (!CompanionBonds.CONFIG.contest.showContestMilestoneMessages || state.companionMessagesMuted) return;
        // Messages go only to an owner who is a ServerPlayer on this server. Otherwise the gain is
        // applied silently.
        if (!(pokemon.getOwnerEntity() instanceof ServerPlayer player)) return;
        String name = PokemonUtil.displayName(pokemon);
        Component statName = Component.translatable(stat.translatableKey());
        // Exactly one message is sent, in priority order: master, then single stat maxed, then
        // milestone.
        if (after >= MAX_VALUE && allMaxed(state)) {
            PokemonUtil.send(player, true, Component.translatable("message.companion_bonds.contest_master", name).withStyle(ChatFormatting.GOLD));
        } else if (after >= MAX_VALUE) {
            PokemonUtil.send(player, true, Component.translatable("message.companion_bonds.contest_maxed", name, statName).withStyle(stat.color));
        } else if (after / MILESTONE_STEP > before / MILESTONE_STEP) {
            PokemonUtil.send(player, true, Component.translatable("message.companion_bonds.contest_milestone", name, statName, after).withStyle(stat.color));
        }
    }

    /** Ribbons for a maxed condition, and the master ribbon once all five are maxed. Safe to repeat. */
    private static void awardMaxed(Pokemon pokemon, PokemonBondState state, ContestStat stat) {
        // Records only the first condition ever to reach 255. Later maxed stats do not overwrite
        // it.
        if (state.contestFirstMaxed == null) state.contestFirstMaxed = stat.id;
        ContestRibbonBridge.awardStatRibbon(pokemon, state, stat, titleForStat(stat));
        if (!allMaxed(state)) return;
        ContestRibbonBridge.awardMasterRibbon(pokemon, state);
        // The master flag makes the steps below run only once. Later calls still reach the bridge
        // but do not override a ribbon the player has since chosen.
        if (state.companionMasterRibbon) return;
        state.companionMasterRibbon = true;
        // With auto-select off, the flag is still set, so enabling auto-select later will not
        // select the master ribbon retroactively.
        if (!CompanionBonds.CONFIG.contest.autoSelectNewRibbons) return;
        state.activeContestRibbonId = ContestRibbonBridge.MASTER_RIBBON;
        state.contestPermanentMark = MASTER_TITLE.markName();
        state.contestPermanentTitle = MASTER_TITLE.titleSuffix();
        Mark mark = ContestRibbonBridge.nativeMasterMark();
        // The native mark may be unavailable, and errors from setActiveMark are swallowed, so the
        // ribbon fields set above stay recorded either way.
        if (mark != null) {
            try {
                pokemon.setActiveMark(mark);
            } catch (Throwable ignored) {
            }
        }
    }

    public static ContestTitle titleForStat(ContestStat stat) {
        // For example, COOL gives "Cool Contest Ribbon" with the suffix "the Cool Master".
        return stat == null ? null : new ContestTitle(stat.displayName + " Contest Ribbon", "the " + stat.displayName + " Master");
    }

    /** The title of the active stat ribbon, or null. */
    public static ContestTitle titleForState(PokemonBondState state) {
        if (state == null || state.activeContestRibbonId == null) return null;
        for (ContestStat stat : ContestStat.values()) {
            // Only the five stat ribbon ids match. The master ribbon, partner titles and custom
            // titles all give null here.
            if (state.activeContestRibbonId.equals(ContestRibbonBridge.ribbonId(stat))) return titleForStat(stat);
        }
        return null;
    }

    /**
     * The name line with the active title. Without one it is "<name> — <owner>'s Partner", which
     * the tracker screen parses in exactly that form.
     */
    public static String titleLine(Pokemon pokemon, PokemonBondState state, String ownerName) {
        String name = PokemonUtil.displayName(pokemon);
        if (state != null) {
            // Precedence is: active custom title, then the two partner titles, then the stored
            // permanent title, then the default partner line.
            PokemonBondState.CustomTitleEntry custom = ContestRibbonBridge.activeCustomTitle(state);
            if (custom != null) return ContestRibbonBridge.customTitleLine(custom, name);
            String active = state.activeContestRibbonId;
            // A partner title is used only when its award flag is set as well as being the active
            // id.
            if (state.inkPartnerTitleAwarded && ContestRibbonBridge.INK_PARTNER_TITLE.equals(active)) return "Goopy " + name;
            if (state.elliePartnerTitleAwarded && ContestRibbonBridge.ELLIE_PARTNER_TITLE.equals(active)) return "Ellie's " + name;
            // The permanent title is used only while some ribbon id is active and the title is not
            // blank. Otherwise the default line is shown.
            if (active != null && !active.isBlank() && state.contestPermanentTitle != null && !state.contestPermanentTitle.isBlank()) {
                return name + " " + state.contestPermanentTitle;
            }
        }
        return name + " — " + ownerName + "'s Partner";
    }

    /** The line of the newest custom title, the one just given by the admin command. */
    public static String customTitleLine(PokemonBondState state, String pokemonName) {
        // The list is in order of granting, so the last entry is the newest. A null or empty list
        // passes null to the bridge.
        PokemonBondState.CustomTitleEntry newest = state == null || state.customTitles == null || state.customTitles.isEmpty()
                ? null : state.customTitles.get(state.customTitles.size() - 1);
        return ContestRibbonBridge.customTitleLine(newest, pokemonName);
    }

    public static MutableComponent fullStatLine(PokemonBondState state, ContestStat stat) {
        int value = get(state, stat);
        // Ten segments rounded down. For example, 200 gives 2000 / 255 = 7 filled and 3 empty.
        // Only 255 fills all ten.
        int filled = value * 10 / MAX_VALUE;
        return Component.literal(stat.symbol + " " + stat.displayName + " " + "■".repeat(filled) + "□".repeat(10 - filled) + " "
                + (value >= MAX_VALUE ? "★ " : "") + value + "/" + MAX_VALUE).withStyle(stat.color);
    }

    public static int adminSet(Pokemon pokemon, ContestStat stat, int value) {
        // state is null only when DATA is not set up. In that case nothing is written and 0 is
        // returned.
        PokemonBondState state = state(pokemon);
        if (state == null) return 0;
        put(state, stat, value);
        // Setting a condition to 255 by command grants the same ribbons as reaching it in play,
        // but no message is sent.
        if (isMaxed(state, stat)) awardMaxed(pokemon, state, stat);
        return get(state, stat);
    }

    public static int adminAdd(Pokemon pokemon, ContestStat stat, int delta) {
        // put clamps the sum, so for example 250 + 20 stores 255. A missing DATA reads as 0 here
        // and then makes adminSet return 0.
        return adminSet(pokemon, stat, get(state(pokemon), stat) + delta);
    }

    public static void adminClear(Pokemon pokemon, ContestStat stat) {
        PokemonBondState state = state(pokemon);
        if (state == null) return;
        put(state, stat, 0);
        // Only the value and the first-maxed marker are reset. Ribbons, the master flag and the
        // active title stay as they were.
        if (stat.id.equals(state.contestFirstMaxed)) state.contestFirstMaxed = null;
    }

    /** Drops the Pokémon's whole record after removing its custom titles and remembered ribbons. */
    public static void adminClearAll(Pokemon pokemon) {
        if (CompanionBonds.DATA == null) return;
        PokemonBondState state = CompanionBonds.DATA.findPokemon(pokemon.getUuid());
        // The clears run before the record is removed, because they are passed the state that is
        // about to be dropped.
        ContestRibbonBridge.clearCustomTitle(pokemon, state);
        ContestRibbonBridge.clearNativeRibbons(pokemon, state);
        CompanionBonds.DATA.pokemonStates.remove(pokemon.getUuid());
    }

    /** Re-awards the ribbons of every maxed condition, and the master ribbon. */
    public static void refreshRibbons(Pokemon pokemon) {
        PokemonBondState state = state(pokemon);
        if (state == null) return;
        // Calls awardMaxed for every condition that is at 255, relying on its flags to keep repeat
        // awards from reselecting the master ribbon.
        for (ContestStat stat : ContestStat.values()) {
            if (isMaxed(state, stat)) awardMaxed(pokemon, state, stat);
        }
    }

    private static PokemonBondState state(Pokemon pokemon) {
        return CompanionBonds.DATA == null ? null : CompanionBonds.DATA.pokemon(pokemon.getUuid());
    }
}
