/*
 * Holds one Pokémon's bond record: its owner, walking and gift distance accumulators, tick stamps
 * of recent events, daily gain counters, contest stats, ribbon and title flags, custom titles,
 * shiny-leaf progress and memories. Every field is public and mutable, so other code reads and
 * writes them directly. resetDailyIfNeeded clears the daily counters once per day value.
 * repairDefaults brings a record with null, blank or out-of-range fields back into shape: it maps
 * ribbon ids onto their flags, rebuilds the custom title list with unique ids, and clamps the
 * shiny-leaf bitmask, using the private label and id helpers.
 */
package com.example.companionbonds.data;

import com.example.companionbonds.contest.ContestEffect;
import com.example.companionbonds.contest.ContestRibbonBridge;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class PokemonBondState {
    public UUID pokemonUuid;
    public UUID ownerUuid;
    public String lastKnownName = "Pokémon";

    public double walkingAccumulator;
    public double giftDistanceAccumulator;
    public double lifetimeDistance;
    public double distanceSinceHomeMemory;

    public long lastGiftTick;
    public long lastRareGiftTick;
    public long lastSpecialGiftTick;
    public long lastMemoryTick;
    public long lastCloseCallTick;

    public int pettingGainToday;
    public int walkingGainToday;
    /**
     * Starts at -1 so the first resetDailyIfNeeded call with any real day value always clears the
     * counters.
     */
    public long dayStamp = -1L;
    public boolean maxFriendshipAnnounced;
    public boolean firstPetAwarded;
    public boolean journeyAwarded;
    public int giftsGiven;
    public int rareGiftsGiven;
    public int battleWins;
    public int braceletActivations;
    public int lowHpSeenTicks;
    public int headpatsGiven;
    public int followAssistSettleTicks;
    public boolean companionMessagesMuted;

    public int contestCool;
    public int contestBeauty;
    public int contestCute;
    public int contestSmart;
    public int contestTough;
    public int contestBond;
    public double contestCuteWalkAccumulator;
    public double contestToughWalkAccumulator;
    public String contestFirstMaxed;

    public String contestPermanentMark;
    public String contestPermanentTitle;
    public String activeContestRibbonId;

    public String battleBraceletStat;
    public String battleBraceletItem;
    public String lastActivatedBraceletStat;
    public boolean braceletUsedInCurrentBattle;

    public boolean companionMasterRibbon;
    public boolean contestMemoryRibbon;

    /**
     * Title ribbon flags. They are also set from the earned ribbon ids when
     * older states are repaired.
     */
    public boolean perfectPartnerTitleAwarded;
    public boolean inkPartnerTitleAwarded;
    public boolean elliePartnerTitleAwarded;
    public boolean customTitleAwarded;
    /**
     * Template should contain either {name} or %1$s/%s for the Pokémon name.
     */
    public String customTitleTemplate;
    public String customTitleColor = "FFE8A3";
    /**
     * Sanitized in place by repairDefaults, and when a single template is turned into a list
     * entry, only its first value becomes that entry's effect.
     */
    public List<String> customTitleEffects = new ArrayList<>();
    /**
     * Custom titles. Each entry has an id, display label, template, color,
     * effect and position.
     */
    public List<CustomTitleEntry> customTitles = new ArrayList<>();

    public boolean bestFriendsRibbonAwarded;
    public int shinyLeavesFound;
    /**
     * Bit set of found leaves. repairDefaults keeps only the low five bits (mask 31) and
     * recomputes shinyLeavesFound as its bit count, so the mask, not the counter, is
     * authoritative.
     */
    public int shinyLeafMask;
    public boolean shinyCrownEarned;
    public boolean shinyLeafCertificateAwarded;
    public boolean shinyLeafIntroSeen;
    public boolean shinyLeafTrainerCardStar;
    public int shinyLeafMoodBoost;
    public double shinyLeafDistanceAccumulator;
    public long lastShinyLeafRollTick;
    public long lastShinyLeafManualCheckTick;
    public String lastShinyLeafLocation;

    // "auto", a ContestEffect name, or a "custom:" effect.
    public String selectedContestEffect = "auto";

    /**
     * Earned ribbon ids. repairDefaults appends every surviving custom title id here, skipping ids
     * already present.
     */
    public List<String> contestEarnedRibbons = new ArrayList<>();
    public long lastAmbientMessageTick;
    public PendingGift pendingGift;
    public List<String> memories = new ArrayList<>();

    public PokemonBondState() {}

    public PokemonBondState(UUID pokemonUuid) {
        this.pokemonUuid = pokemonUuid;
    }

    /**
     * Compares for inequality only, so a day value that goes backwards also counts as a new day
     * and zeroes both gain counters.
     */
    public void resetDailyIfNeeded(long day) {
        if (dayStamp != day) {
            dayStamp = day;
            pettingGainToday = 0;
            walkingGainToday = 0;
        }
    }

    /**
     * The fallback id is used only when pokemonUuid is null, and an existing id is never
     * overwritten. Steps that read contestEarnedRibbons come after it is made non-null, and the
     * custom title block runs after the single-template fields are filled, because the list
     * conversion reads them.
     */
    public void repairDefaults(UUID fallbackUuid) {
        if (pokemonUuid == null) pokemonUuid = fallbackUuid;
        if (lastKnownName == null || lastKnownName.isBlank()) lastKnownName = "Pokémon";
        if (selectedContestEffect == null || selectedContestEffect.isBlank()) selectedContestEffect = "auto";
        if (selectedContestEffect == null || !selectedContestEffect.toLowerCase(Locale.ROOT).startsWith("custom:")) {
            // Any value that is not a "custom:" effect and that ContestEffect.fromString does not
            // map to an effect falls back to "auto".
            if (ContestEffect.fromString(selectedContestEffect) == null) selectedContestEffect = "auto";
        }
        // "bond" is reset to "auto" even if ContestEffect recognizes it.
        if ("bond".equalsIgnoreCase(selectedContestEffect)) {
            selectedContestEffect = "auto";
        }
        if (contestEarnedRibbons == null) contestEarnedRibbons = new ArrayList<>();

        // Migrate older ribbon ids and flags.
        if (contestEarnedRibbons.contains("perfect_partners:best_friends")) {
            bestFriendsRibbonAwarded = true;
        }
        if (contestEarnedRibbons.contains("perfect_partners:perfect_partner")
                || contestEarnedRibbons.contains("companion_bonds:perfect_partner")) {
            perfectPartnerTitleAwarded = true;
        }
        if (contestEarnedRibbons.contains("companion_bonds:inks_partner")) {
            inkPartnerTitleAwarded = true;
        }
        if (contestEarnedRibbons.contains("companion_bonds:ellies_partner")) {
            elliePartnerTitleAwarded = true;
        }
        if (contestEarnedRibbons.contains("companion_bonds:custom_title")) {
            customTitleAwarded = true;
        }
        if (customTitles == null) customTitles = new ArrayList<>();
        if (contestEarnedRibbons.contains("perfect_partners:perfect_partner")
                && !contestEarnedRibbons.contains("companion_bonds:perfect_partner")) {
            contestEarnedRibbons.add("companion_bonds:perfect_partner");
        }
        if ("perfect_partners:perfect_partner".equals(activeContestRibbonId)) {
            activeContestRibbonId = "companion_bonds:perfect_partner";
        }
        // While one of these partner ribbons is active, it sets the permanent mark and clears the
        // permanent title.
        if (inkPartnerTitleAwarded && "companion_bonds:inks_partner".equals(activeContestRibbonId)) {
            contestPermanentMark = "Goopy Partner Ribbon";
            contestPermanentTitle = null;
        }
        if (elliePartnerTitleAwarded && "companion_bonds:ellies_partner".equals(activeContestRibbonId)) {
            contestPermanentMark = "Ellie Partner Ribbon";
            contestPermanentTitle = null;
        }
        if (customTitleColor == null || customTitleColor.isBlank()) customTitleColor = "FFE8A3";
        if (customTitleTemplate == null) customTitleTemplate = "";
        if (customTitleEffects == null) customTitleEffects = new ArrayList<>();
        // Drops entries whose sanitized form is blank, then replaces each remaining entry with its
        // sanitized form.
        customTitleEffects.removeIf(value -> ContestEffect.sanitizeCustomEffect(value).isBlank());
        for (int i = 0; i < customTitleEffects.size(); i++) {
            customTitleEffects.set(i, ContestEffect.sanitizeCustomEffect(customTitleEffects.get(i)));
        }
        if (customTitles == null) customTitles = new ArrayList<>();

        // Preserve old single-template custom titles as the first entry in the new list.
        if (customTitleAwarded && !customTitleTemplate.isBlank() && customTitles.isEmpty()) {
            CustomTitleEntry migrated = new CustomTitleEntry();
            migrated.id = "companion_bonds:custom_title_1";
            migrated.label = customTitleLabel(customTitleTemplate, 1);
            migrated.template = customTitleTemplate;
            migrated.color = customTitleColor;
            migrated.effect = customTitleEffects.isEmpty() ? "" : customTitleEffects.get(0);
            migrated.position = "suffix";
            customTitles.add(migrated);
            if ("companion_bonds:custom_title".equals(activeContestRibbonId)) activeContestRibbonId = migrated.id;
        }

        HashSet<String> seenIds = new HashSet<>();
        // Walks backwards so remove(i) does not shift entries that have not been visited yet.
        for (int i = customTitles.size() - 1; i >= 0; i--) {
            CustomTitleEntry entry = customTitles.get(i);
            if (entry == null || entry.template == null || entry.template.isBlank()) {
                customTitles.remove(i);
                continue;
            }
            String fixedId = sanitizeCustomTitleId(entry.id);
            // Example: if two entries both carry custom_title_1, the later one in the list is
            // visited first and keeps it. For the earlier one, seenIds holds one id, so next is 2
            // and the loop tries custom_title_2, then 3, and so on, until it finds an unused id.
            int next = seenIds.size() + 1;
            while (fixedId.isBlank() || seenIds.contains(fixedId)) fixedId = nextCustomTitleId(next++);
            entry.id = sanitizeCustomTitleId(fixedId);
            seenIds.add(entry.id);
            // Blank labels and placeholder labels such as "Custom Title 3" are rebuilt from the
            // template, and i + 1 is used as the number when the template yields no text.
            if (entry.label == null || entry.label.isBlank() || entry.label.matches("Custom Title \\d+")) entry.label = customTitleLabel(entry.template, i + 1);
            // A color that is not exactly six hex digits becomes the default. Valid colors are
            // upper-cased, so "ffe8a3" is stored as "FFE8A3".
            if (entry.color == null || !entry.color.matches("[0-9A-Fa-f]{6}")) entry.color = "FFE8A3";
            entry.color = entry.color.toUpperCase(Locale.ROOT);
            entry.effect = ContestEffect.sanitizeCustomEffect(entry.effect);
            entry.position = ContestRibbonBridge.normalizeCustomTitlePosition(entry.position);
            if (!contestEarnedRibbons.contains(entry.id)) contestEarnedRibbons.add(entry.id);
        }
        // Derived from the list, so the flag turns false when every entry was dropped, even though
        // the ribbon id may still be in contestEarnedRibbons.
        customTitleAwarded = !customTitles.isEmpty();
        if ("companion_bonds:custom_title".equals(activeContestRibbonId)) {
            activeContestRibbonId = customTitles.isEmpty() ? null : customTitles.get(0).id;
        }
        // A custom effect selection cannot stand once no custom titles remain.
        if (selectedContestEffect != null && selectedContestEffect.startsWith("custom:") && customTitles.isEmpty()) {
            selectedContestEffect = "auto";
        }

        // Clear the old manually assigned Best Friends mark and title.
        if ("Best Friends Ribbon".equals(contestPermanentMark)
                && "the Great Friend".equals(contestPermanentTitle)) {
            contestPermanentMark = null;
            contestPermanentTitle = null;
        }

        if (shinyLeavesFound < 0) shinyLeavesFound = 0;
        // When only the count is set, the mask is filled with that many low bits. For example, 3
        // gives (1<<3)-1 = 7. A count of 9 is capped at 5 and gives 31.
        if (shinyLeafMask == 0 && shinyLeavesFound > 0) shinyLeafMask = (1 << Math.min(5, shinyLeavesFound)) - 1;
        if (shinyLeafMask < 0) shinyLeafMask = 0;
        shinyLeafMask &= 31;
        shinyLeavesFound = Integer.bitCount(shinyLeafMask);
        // Earning the crown forces all five leaves, the star and the certificate, whatever the
        // mask held.
        if (shinyCrownEarned) {
            shinyLeafMask = 31;
            shinyLeavesFound = 5;
            shinyLeafTrainerCardStar = true;
            shinyLeafCertificateAwarded = true;
        }
        if (shinyLeafMoodBoost < 0) shinyLeafMoodBoost = 0;
        if (lastShinyLeafLocation == null) lastShinyLeafLocation = "";
        if (followAssistSettleTicks < 0) followAssistSettleTicks = 0;
        if (memories == null) memories = new ArrayList<>();
    }

    /**
     * Removes the name placeholders, then strips leading and trailing commas, dashes and colons.
     * For example, "{name}, the Brave" becomes "the Brave". The result is cut to 48 characters.
     */
    private static String customTitleLabel(String template, int index) {
        String clean = template == null ? "" : template.trim();
        clean = clean.replace("%1$s", "").replace("{name}", "").replace("%s", "").trim();
        while (clean.startsWith(",") || clean.startsWith("-") || clean.startsWith(":")) clean = clean.substring(1).trim();
        while (clean.endsWith(",") || clean.endsWith("-") || clean.endsWith(":")) clean = clean.substring(0, clean.length() - 1).trim();
        if (clean.isBlank()) clean = "Custom Title " + Math.max(1, index);
        return clean.length() > 48 ? clean.substring(0, 48).trim() : clean;
    }

    private static String nextCustomTitleId(int index) {
        return "companion_bonds:custom_title_" + Math.max(1, index);
    }

    /**
     * Lower-cases the id and adds the custom title prefix if it is missing, then turns any other
     * character into "_". For example, "Fancy Star" becomes
     * companion_bonds:custom_title_fancy_star, and null or blank becomes
     * companion_bonds:custom_title_1.
     */
    private static String sanitizeCustomTitleId(String raw) {
        String id = raw == null ? "" : raw.trim().toLowerCase(Locale.ROOT);
        if (!id.startsWith("companion_bonds:custom_title_")) {
            id = "companion_bonds:custom_title_" + id;
        }
        String suffix = id.substring("companion_bonds:custom_title_".length())
                .replaceAll("[^a-z0-9_./-]", "_");
        if (suffix.isBlank()) suffix = "1";
        return "companion_bonds:custom_title_" + suffix;
    }

    /**
     * One selectable custom title. repairDefaults removes entries with a blank template and
     * normalizes every other field.
     */
    public static class CustomTitleEntry {
        public String id = "";
        public String label = "Custom Title";
        public String template = "";
        public String color = "FFE8A3";
        public String effect = "";
        public String position = "suffix";
    }

    /**
     * True only when a gift exists and its item string is non-blank.
     */
    public boolean hasPendingGift() {
        return pendingGift != null && pendingGift.item != null && !pendingGift.item.isBlank();
    }
}
