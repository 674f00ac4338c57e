/*
 * Builds a text description of the companion settings for an editing menu and writes edited values
 * back into the live shared config. serialize walks a fixed list of settings and emits one
 * tab-separated row per setting, with its type and bounds, through addBool, addInt and addDouble,
 * which all funnel into add. apply takes one dotted key and a raw string, parses it with bool,
 * integer or decimal, clamps it, and assigns it straight into CompanionBonds.CONFIG. The two
 * methods share only the key strings and the text encodings of values, so a key renamed in one
 * place must be renamed in the other for edits to land.
 */
package com.example.companionbonds.config;

import com.example.companionbonds.CompanionBonds;

import java.util.Locale;

/**
 * Dotted-key settings menu: serializes config entries as tab-separated rows
 * (key, category, label, description, type, value, min, max, step) and applies
 * edited values back by key.
 */
public final class ConfigMenuSpec {
    /**
     * The class holds only static methods, so the private constructor keeps it from being
     * instantiated.
     */
    private ConfigMenuSpec() {}

    /**
     * Returns every menu row as one string, with rows separated by newlines and fields by tabs.
     * Rows appear in the order of the calls below, and categories are not sorted. The config is
     * only read here, never changed.
     */
    public static String serialize(CompanionConfig c) {
        // A null config falls back to a freshly constructed CompanionConfig, so the rows then
        // carry whatever values that constructor sets up instead of the call failing.
        if (c == null) c = new CompanionConfig();
        // 4096 is only the starting capacity; StringBuilder grows as rows are appended, so the
        // text may exceed it.
        StringBuilder b = new StringBuilder(4096);

        // Every bool row gets the fixed bounds 0 and 1 with step 1 from addBool, and its value is
        // written as true or false, which bool() in apply reads back as the same flag.
        addBool(b, "friendship.enablePetting", "Friendship", "Enable petting", "Allow partner petting mechanics.", c.friendship.enablePetting);
        addBool(b, "friendship.enablePettingKeybind", "Friendship", "Pet keybind", "Allow an optional Controls-menu Pet Interaction keybind. If unbound, main-hand-empty hold-right-click is used instead.", c.friendship.enablePettingKeybind);
        addBool(b, "friendship.enablePettingWheelOption", "Friendship", "Wheel pet button", "Show a Pet button in Cobblemon's Pokémon interaction wheel.", c.friendship.enablePettingWheelOption);
        addBool(b, "friendship.enablePlayerPetting", "Friendship", "Player petting", "Allow Pet Interaction keybind hearts on other players.", c.friendship.enablePlayerPetting);
        addBool(b, "friendship.enablePlayerPettingRegeneration", "Friendship", "Player petting regen", "Give brief Regeneration I while a player is being petted.", c.friendship.enablePlayerPettingRegeneration);
        // Int rows carry the menu's min, max and step; here the control spans 20 to 160 in steps
        // of 5, the same bounds apply clamps this key to.
        addInt(b, "friendship.playerPettingRegenerationDurationTicks", "Friendship", "Player regen ticks", "How long player-petting regeneration lingers after the last refresh.", c.friendship.playerPettingRegenerationDurationTicks, 20, 160, 5);
        addInt(b, "friendship.pettingGain", "Friendship", "Petting gain", "Friendship gained per petting interval.", c.friendship.pettingGain, 0, 20, 1);
        addInt(b, "friendship.pettingGainIntervalTicks", "Friendship", "Pet interval ticks", "Ticks between repeated petting gains.", c.friendship.pettingGainIntervalTicks, 10, 200, 5);
        addInt(b, "friendship.maxPettingGainPerMinecraftDay", "Friendship", "Daily pet cap", "Maximum friendship from petting per Minecraft day.", c.friendship.maxPettingGainPerMinecraftDay, 0, 255, 1);
        // Double rows print value and bounds with four decimals, so this range appears as 1.0000
        // to 12.0000 with step 0.2500.
        addDouble(b, "friendship.pettingRange", "Friendship", "Petting range", "Maximum distance for petting.", c.friendship.pettingRange, 1.0, 12.0, .25);
        addBool(b, "friendship.enableWalkingFriendship", "Friendship", "Walking friendship", "Gain friendship while travelling together.", c.friendship.enableWalkingFriendship);
        addInt(b, "friendship.walkingGain", "Friendship", "Walking gain", "Friendship gained after each walking threshold.", c.friendship.walkingGain, 0, 20, 1);
        // Distances are doubles even though the step is whole blocks, so apply stores a raw 100.5
        // as 100.5 and does not round it to a step.
        addDouble(b, "friendship.walkingBlocksPerGain", "Friendship", "Blocks per walking gain", "Distance required for walking friendship.", c.friendship.walkingBlocksPerGain, 16.0, 5000.0, 16.0);
        addInt(b, "friendship.maxWalkingGainPerMinecraftDay", "Friendship", "Daily walking cap", "Maximum friendship from walking per Minecraft day.", c.friendship.maxWalkingGainPerMinecraftDay, 0, 255, 1);

        // The key prefix names the nested config section, and apply looks the row up by exactly
        // this string, so the prefix and the category label are independent.
        addBool(b, "visuals.heartParticles", "Visuals & Performance", "Heart particles", "Show hearts from petting and bonding moments.", c.visuals.heartParticles);
        addBool(b, "visuals.sparkleParticles", "Visuals & Performance", "Sparkle particles", "Show sparkles from partner rewards and special moments.", c.visuals.sparkleParticles);
        addBool(b, "visuals.crownAuraParticles", "Visuals & Performance", "Crown aura", "Copy the first party Pokémon's selected aura while a Shiny Crown is worn. Turning this off skips crown equipment checks entirely.", c.visuals.crownAuraParticles);
        addBool(b, "visuals.accessoryCrownSlots", "Visuals & Performance", "Accessory crown slots", "Detect crowns in optional Curios, Trinkets, or Accessories slots. Turn off for vanilla helmet-slot-only detection.", c.visuals.accessoryCrownSlots);
        // Zero is a legal value both in the menu bounds and in apply's clamp, and a 0.05 step
        // gives 61 positions from 0.0 to 3.0.
        addDouble(b, "visuals.particleIntensity", "Visuals & Performance", "Particle amount", "Global particle scale. Set to 0 for a true particle-off mode.", c.visuals.particleIntensity, 0.0, 3.0, .05);
        addBool(b, "visuals.showMessagesInActionBar", "Visuals & Performance", "Action-bar messages", "Use the action bar for short partner messages.", c.visuals.showMessagesInActionBar);
        // Step 20 equals one second of ticks, per the description; the 60 to 600 range matches the
        // clamp apply uses for this key.
        addInt(b, "visuals.partnerMessageDurationTicks", "Visuals & Performance", "Message duration", "How long partner action-bar messages stay visible; 20 ticks = 1 second.", c.visuals.partnerMessageDurationTicks, 60, 600, 20);
        addBool(b, "visuals.showParticlesForOtherPlayersPokemon", "Visuals & Performance", "Nearby partner particles", "Show eligible effects for Pokémon owned by other players.", c.visuals.showParticlesForOtherPlayersPokemon);

        addBool(b, "friendship.enableFollowAssist", "Follow Assist", "Enable follow assist", "Help partners keep pace while walking.", c.friendship.enableFollowAssist);
        addBool(b, "friendship.pauseFollowAssistInBattle", "Follow Assist", "Pause during battle", "Stop follow assist while the Pokémon is in battle.", c.friendship.pauseFollowAssistInBattle);
        // These follow-assist settings live in the friendship section of the config but are listed
        // under their own menu category; only the category string decides where the row appears.
        addDouble(b, "friendship.preferredFollowDistance", "Follow Assist", "Preferred spacing", "Only gently assists followers when they drift beyond this distance. Lower values keep them slightly closer than default Cobblemon.", c.friendship.preferredFollowDistance, 2.0, 8.0, .25);
        addDouble(b, "friendship.largePokemonFollowDistance", "Follow Assist", "Large Pokémon spacing", "Optional larger spacing when large Pokémon scaling is enabled.", c.friendship.largePokemonFollowDistance, 2.0, 16.0, .25);
        addBool(b, "friendship.scaleFollowDistanceForLargePokemon", "Follow Assist", "Scale for large Pokémon", "Optionally keep very large partners a little farther away. Disabled by default.", c.friendship.scaleFollowDistanceForLargePokemon);

        addBool(b, "gifts.enableGiftFinding", "Gifts", "Enable gifts", "Partners can find gifts while travelling.", c.gifts.enableGiftFinding);
        addInt(b, "gifts.minimumFriendshipPercent", "Gifts", "Minimum friendship %", "Minimum friendship percentage for gifts.", c.gifts.minimumFriendshipPercent, 0, 100, 1);
        // Uses the same 16 to 5000 block range and 16-block step as walking friendship and
        // shiny-leaf rolls, and apply clamps all three keys to 16.0 to 5000.0.
        addDouble(b, "gifts.blocksPerGiftRoll", "Gifts", "Blocks per gift roll", "Distance between gift roll attempts.", c.gifts.blocksPerGiftRoll, 16.0, 5000.0, 16.0);
        addBool(b, "gifts.requireClickToAccept", "Gifts", "Click to accept gifts", "Require interacting with the Pokémon to receive gifts.", c.gifts.requireClickToAccept);
        addBool(b, "gifts.requireNoHeldItem", "Gifts", "Require no held item", "Only find gifts when the Pokémon has no held item.", c.gifts.requireNoHeldItem);
        addBool(b, "gifts.enableEvolutionItems", "Gifts", "Evolution items", "Allow evolution-item gifts.", c.gifts.enableEvolutionItems);
        addBool(b, "gifts.enableCompetitionItems", "Gifts", "Competition items", "Allow battle/contest-related gifts.", c.gifts.enableCompetitionItems);
        addBool(b, "gifts.enableMinecraftItems", "Gifts", "Minecraft items", "Allow vanilla Minecraft item gifts.", c.gifts.enableMinecraftItems);
        addBool(b, "gifts.enableCustomGiftItems", "Gifts", "Custom gift items", "Allow extra gifts listed in perfect_partners.json under gifts.customGiftItems.", c.gifts.enableCustomGiftItems);
        // Chances are fractions from 0.0 to 1.0, so a step of 0.01 is written as 0.0100 and 0.005
        // as 0.0050 in the row.
        addDouble(b, "gifts.commonChanceAt70", "Gifts", "Common chance at 70%", "Common gift chance once bonded.", c.gifts.commonChanceAt70, 0.0, 1.0, .01);
        addDouble(b, "gifts.rareChanceAt100", "Gifts", "Rare chance at 100%", "Rare gift chance at best-friend level.", c.gifts.rareChanceAt100, 0.0, 1.0, .005);
        addDouble(b, "gifts.specialChanceAt100", "Gifts", "Special chance at 100%", "Special gift chance at best-friend level.", c.gifts.specialChanceAt100, 0.0, 1.0, .005);

        addBool(b, "bracelet.enableFriendshipBracelet", "Friendship Bracelet", "Enable bracelet", "Allow Friendship Bracelet mechanics.", c.bracelet.enableFriendshipBracelet);
        addBool(b, "bracelet.consumeOnUse", "Friendship Bracelet", "Consume on save", "Consume bracelet after saving the holder.", c.bracelet.consumeOnUse);
        addBool(b, "bracelet.particles", "Friendship Bracelet", "Bracelet particles", "Show bracelet particles.", c.bracelet.particles);
        // Both bracelet multipliers have a floor of 1.0 in the menu and in apply's clamp, so the
        // stored value can never drop below 1.0.
        addDouble(b, "bracelet.contestGrowthMultiplier", "Friendship Bracelet", "Contest multiplier", "Contest growth boost while held.", c.bracelet.contestGrowthMultiplier, 1.0, 5.0, .05);
        addDouble(b, "bracelet.friendshipGrowthMultiplier", "Friendship Bracelet", "Friendship multiplier", "Friendship growth boost while held.", c.bracelet.friendshipGrowthMultiplier, 1.0, 5.0, .05);

        addBool(b, "contest.enableContestStats", "Contest", "Enable contest stats", "Enable contest condition growth.", c.contest.enableContestStats);
        addBool(b, "contest.enableContestPage", "Contest", "Enable contest page", "Show contest UI page.", c.contest.enableContestPage);
        addBool(b, "contest.braceletLocksContestGrowth", "Contest", "Bracelet locks growth", "Only grow contest stats while holding bracelet.", c.contest.braceletLocksContestGrowth);
        addBool(b, "contest.enableMaxStatParticles", "Contest", "Max-stat particles", "Show effects for maxed contest stats.", c.contest.enableMaxStatParticles);
        addBool(b, "contest.autoSelectNewRibbons", "Contest", "Auto-select new ribbons", "Automatically equip a newly earned ribbon. Turn off to keep earning ribbons without changing the active selection.", c.contest.autoSelectNewRibbons);
        // Interval rows start at 8 and step by 4, offering 8, 12, 16 and so on up to 200 in the
        // menu.
        addInt(b, "contest.maxStatParticleEveryTicks", "Contest", "Aura interval", "Ticks between eligible contest-aura emissions. Higher values reduce particles and network traffic.", c.contest.maxStatParticleEveryTicks, 8, 200, 4);
        addDouble(b, "contest.maxStatParticleChancePerStat", "Contest", "Aura chance", "Chance that an eligible max-stat aura pulse appears.", c.contest.maxStatParticleChancePerStat, 0.0, 1.0, .05);
        addDouble(b, "contest.companionMasterParticleChance", "Contest", "Master aura chance", "Chance that an eligible Companion Master aura pulse appears.", c.contest.companionMasterParticleChance, 0.0, 1.0, .05);
        addBool(b, "contest.showContestMilestoneMessages", "Contest", "Milestone messages", "Show contest progress messages.", c.contest.showContestMilestoneMessages);
        addInt(b, "contest.cuteHeadpatGain", "Contest", "Cute headpat gain", "Cute condition gained from headpats.", c.contest.cuteHeadpatGain, 0, 255, 1);
        addInt(b, "contest.coolBattleWinGain", "Contest", "Cool battle gain", "Cool condition gained from wins.", c.contest.coolBattleWinGain, 0, 255, 1);
        addInt(b, "contest.beautyHealingGain", "Contest", "Beauty item gain", "Beauty gained per successful item use. Default 10 fills Beauty across 26 vitamin uses.", c.contest.beautyHealingGain, 0, 255, 1);
        addInt(b, "contest.smartWorkstationGain", "Contest", "Smart workstation gain", "Smart condition gained from study/crafting blocks.", c.contest.smartWorkstationGain, 0, 255, 1);
        // This row is the only distance setting here with a 1.0 step and a minimum as low as 4.0;
        // apply enforces the same 4.0 to 1000.0 range.
        addDouble(b, "contest.toughWalkingBlocksPerPoint", "Contest", "Tough blocks per point", "Distance required for each Tough point. Lower is faster.", c.contest.toughWalkingBlocksPerPoint, 4.0, 1000.0, 1.0);
        addBool(b, "contest.shoutToAllPlayers", "Contest", "Contest shout global", "Send contest shouts globally instead of nearby only.", c.contest.shoutToAllPlayers);
        addDouble(b, "contest.shoutRadiusBlocks", "Contest", "Contest shout radius", "Nearby shout radius when not global.", c.contest.shoutRadiusBlocks, 8.0, 512.0, 8.0);

        addBool(b, "memories.enableMemoryMoments", "Memories", "Enable memories", "Allow rare memory moments.", c.memories.enableMemoryMoments);
        addBool(b, "memories.enableMemoryLog", "Memories", "Memory log", "Keep a memory log per Pokémon.", c.memories.enableMemoryLog);
        addInt(b, "memories.maxMemoriesPerPokemon", "Memories", "Max memories", "Maximum stored memories per Pokémon.", c.memories.maxMemoriesPerPokemon, 0, 100, 1);
        // Int distance rows allow up to 50000 in steps of 100; since apply's integer() parses
        // through a double, an edit may also arrive as 1e4 and be stored as 10000.
        addInt(b, "memories.longJourneyBlocks", "Memories", "Long journey blocks", "Distance needed for long-journey memory.", c.memories.longJourneyBlocks, 100, 50000, 100);
        addInt(b, "memories.returnHomeDistanceBlocks", "Memories", "Return-home distance", "Distance used for return-home memory.", c.memories.returnHomeDistanceBlocks, 100, 50000, 100);
        addDouble(b, "memories.ambientMessageChance", "Memories", "Ambient message chance", "Chance for ambient partner messages.", c.memories.ambientMessageChance, 0.0, 1.0, .005);
        addBool(b, "memories.showMemoryParticles", "Memories", "Memory particles", "Show particles for memory moments.", c.memories.showMemoryParticles);
        addBool(b, "memories.showMessagesToNearbyPlayers", "Memories", "Nearby messages", "Share some memory messages nearby.", c.memories.showMessagesToNearbyPlayers);

        addBool(b, "utility.enableUtilityActions", "Utility Actions", "Enable utility actions", "Allow partner move/type utility assists.", c.utility.enableUtilityActions);
        addBool(b, "utility.enablePcCommand", "Utility Actions", "Enable /pc command", "Optional shortcut that opens Cobblemon PC storage when supported. Off by default.", c.utility.enablePcCommand);
        addBool(b, "utility.enableDigOreGifts", "Utility Actions", "Dig ore gifts", "Dig users may find duplicate ores after mining.", c.utility.enableDigOreGifts);
        addDouble(b, "utility.digOreDuplicateChance", "Utility Actions", "Dig ore chance", "Chance per mined ore for a duplicate gift.", c.utility.digOreDuplicateChance, 0.0, 1.0, .01);
        // Tick cooldowns step by 20 ticks, one second each, from 20 up to 12000.
        addInt(b, "utility.digOreGiftCooldownTicks", "Utility Actions", "Dig cooldown ticks", "Cooldown between Dig duplicate gifts.", c.utility.digOreGiftCooldownTicks, 20, 12000, 20);
        addBool(b, "utility.enableFireCooking", "Utility Actions", "Fire cooking", "Fire types can cook raw food given to them.", c.utility.enableFireCooking);
        addInt(b, "utility.fireCookingTicks", "Utility Actions", "Fire cooking ticks", "Ticks needed to cook one item; vanilla furnace is 200.", c.utility.fireCookingTicks, 20, 6000, 20);
        addBool(b, "utility.enableWaterSplash", "Utility Actions", "Water splash", "Water types can extinguish their trainer.", c.utility.enableWaterSplash);
        addDouble(b, "utility.waterSplashChance", "Utility Actions", "Water splash chance", "Chance to splash when the trainer is burning.", c.utility.waterSplashChance, 0.0, 1.0, .01);
        addInt(b, "utility.waterSplashCooldownTicks", "Utility Actions", "Water splash cooldown", "Cooldown between water splashes.", c.utility.waterSplashCooldownTicks, 20, 12000, 20);
        addBool(b, "utility.enablePoisonRetaliation", "Utility Actions", "Poison retaliation", "Poison types can poison attackers that hurt their trainer.", c.utility.enablePoisonRetaliation);
        addDouble(b, "utility.poisonRetaliationChance", "Utility Actions", "Poison chance", "Chance to poison an attacker after the trainer is hurt.", c.utility.poisonRetaliationChance, 0.0, 1.0, .01);
        addInt(b, "utility.poisonRetaliationDurationTicks", "Utility Actions", "Poison duration", "Poison duration applied to attackers.", c.utility.poisonRetaliationDurationTicks, 20, 1200, 20);

        addBool(b, "affection.enableAffectionEffects", "Affection", "Enable affection effects", "Best friends can occasionally recover like mainline affection.", c.affection.enableAffectionEffects);
        addInt(b, "affection.minimumFriendshipPercent", "Affection", "Minimum friendship %", "Friendship percentage needed for affection effects.", c.affection.minimumFriendshipPercent, 0, 100, 1);
        addDouble(b, "affection.rollChancePerSecond", "Affection", "Roll chance/sec", "Chance each second for an eligible affection effect.", c.affection.rollChancePerSecond, 0.0, 1.0, .005);
        addInt(b, "affection.cooldownTicks", "Affection", "Affection cooldown", "Cooldown after a status cure or heal.", c.affection.cooldownTicks, 20, 36000, 20);
        addBool(b, "affection.allowStatusCures", "Affection", "Cure statuses", "Allow affection to clear Pokémon status conditions.", c.affection.allowStatusCures);
        addBool(b, "affection.allowLowHpHealing", "Affection", "Low-HP healing", "Allow affection to heal badly hurt partners.", c.affection.allowLowHpHealing);
        // The heal fraction starts at 0.01 rather than 0, both here and in apply's clamp, so
        // enabled low-HP healing always restores some fraction of max HP.
        addDouble(b, "affection.lowHpHealFraction", "Affection", "Heal fraction", "Fraction of max HP restored by affection healing.", c.affection.lowHpHealFraction, 0.01, 1.0, .01);

        addBool(b, "shinyLeaves.enableShinyLeaves", "Shiny Leaves", "Enable Shiny Leaves", "Partners can discover HGSS-style Shiny Leaves.", c.shinyLeaves.enableShinyLeaves);
        addInt(b, "shinyLeaves.minimumFriendshipPercent", "Shiny Leaves", "Minimum friendship %", "Minimum friendship percentage required to search.", c.shinyLeaves.minimumFriendshipPercent, 0, 100, 1);
        addDouble(b, "shinyLeaves.blocksPerLeafRoll", "Shiny Leaves", "Blocks per leaf roll", "Distance between automatic Shiny Leaf rolls.", c.shinyLeaves.blocksPerLeafRoll, 16.0, 5000.0, 16.0);
        addDouble(b, "shinyLeaves.chancePerRoll", "Shiny Leaves", "Chance per roll", "Chance for each valid Shiny Leaf roll.", c.shinyLeaves.chancePerRoll, 0.0, 1.0, .005);
        // Leaves for a crown are limited to 1 through 5, and apply lifts a raw 0 to 1.
        addInt(b, "shinyLeaves.leavesForCrown", "Shiny Leaves", "Leaves for crown", "Leaves required to make a Leaf Crown.", c.shinyLeaves.leavesForCrown, 1, 5, 1);
        addBool(b, "shinyLeaves.giveCrownItem", "Shiny Leaves", "Give Crown item", "Give a Leaf Crown item on completion.", c.shinyLeaves.giveCrownItem);

        // The result ends with a trailing newline, because add terminates every row, including the
        // last.
        return b.toString();
    }

    /**
     * Parses rawValue for the setting named by key, clamps it, and writes it into the shared
     * CompanionBonds.CONFIG in place; nothing here saves the config. Returns true only when the
     * key matched and parsing succeeded, and false for a missing config, an unknown key or a value
     * that cannot be parsed.
     */
    public static boolean apply(String key, String rawValue) {
        // Without a loaded config there is nothing to edit, so the call reports failure; unlike
        // serialize, it does not substitute a fresh config.
        if (CompanionBonds.CONFIG == null) return false;
        // c is only an alias, so every assignment below changes the same object that other readers
        // of CompanionBonds.CONFIG see.
        CompanionConfig c = CompanionBonds.CONFIG;
        // The try wraps the switch, so a NumberFormatException from parsing, or a
        // NullPointerException from a null key in the switch or a null rawValue in
        // Double.parseDouble, ends in false instead of propagating.
        try {
            // Each case parses before it assigns, so when parsing throws, the field keeps its
            // previous value.
            switch (key) {
                // bool() never throws: anything other than its accepted true spellings, including
                // null or a typo such as tru, sets the flag to false.
                case "friendship.enablePetting" -> c.friendship.enablePetting = bool(rawValue);
                // This key, like several follow-assist keys below, is accepted here although
                // serialize emits no row for it, so it can only arrive from a caller that supplies
                // the key by name.
                case "friendship.enableDirectClickPetting" -> c.friendship.enableDirectClickPetting = bool(rawValue);
                case "friendship.enablePettingWheelOption" -> c.friendship.enablePettingWheelOption = bool(rawValue);
                case "friendship.enablePettingKeybind" -> c.friendship.enablePettingKeybind = bool(rawValue);
                case "friendship.enablePlayerPetting" -> c.friendship.enablePlayerPetting = bool(rawValue);
                case "friendship.enablePlayerPettingRegeneration" -> c.friendship.enablePlayerPettingRegeneration = bool(rawValue);
                // integer() rounds before clamping: a raw 57.6 becomes 58, and 300 becomes 160.
                case "friendship.playerPettingRegenerationDurationTicks" -> c.friendship.playerPettingRegenerationDurationTicks = integer(rawValue, 20, 160);
                case "friendship.pettingGain" -> c.friendship.pettingGain = integer(rawValue, 0, 20);
                case "friendship.pettingGainIntervalTicks" -> c.friendship.pettingGainIntervalTicks = integer(rawValue, 10, 200);
                case "friendship.maxPettingGainPerMinecraftDay" -> c.friendship.maxPettingGainPerMinecraftDay = integer(rawValue, 0, 255);
                // decimal() clamps without rounding: a raw 15 becomes 12.0 and 0.5 becomes 1.0,
                // while the text NaN or Infinity is replaced by the minimum, 1.0.
                case "friendship.pettingRange" -> c.friendship.pettingRange = decimal(rawValue, 1.0, 12.0);
                case "friendship.enableWalkingFriendship" -> c.friendship.enableWalkingFriendship = bool(rawValue);
                case "friendship.walkingGain" -> c.friendship.walkingGain = integer(rawValue, 0, 20);
                // A raw 10 is raised to 16.0; the value is not snapped to multiples of 16, so 40
                // is stored as 40.0.
                case "friendship.walkingBlocksPerGain" -> c.friendship.walkingBlocksPerGain = decimal(rawValue, 16.0, 5000.0);
                case "friendship.maxWalkingGainPerMinecraftDay" -> c.friendship.maxWalkingGainPerMinecraftDay = integer(rawValue, 0, 255);

                case "friendship.enableFollowAssist" -> c.friendship.enableFollowAssist = bool(rawValue);
                case "friendship.pauseFollowAssistInBattle" -> c.friendship.pauseFollowAssistInBattle = bool(rawValue);
                // This key is clamped to 1.0 to 16.0 and the next to 1.0 to 24.0, while their menu
                // rows advertise 2.0 to 8.0 and 2.0 to 16.0; these clamps, not the row bounds, are
                // the limits a stored value obeys.
                case "friendship.preferredFollowDistance" -> c.friendship.preferredFollowDistance = decimal(rawValue, 1.0, 16.0);
                case "friendship.largePokemonFollowDistance" -> c.friendship.largePokemonFollowDistance = decimal(rawValue, 1.0, 24.0);
                // The teleport distance is clamped to 4.0 to 96.0, so a raw 2 is stored as 4.0.
                case "friendship.followAssistTeleportDistance" -> c.friendship.followAssistTeleportDistance = decimal(rawValue, 4.0, 96.0);
                case "friendship.followAssistSpeedMultiplier" -> c.friendship.followAssistSpeedMultiplier = decimal(rawValue, 1.0, 3.0);
                case "friendship.scaleFollowDistanceForLargePokemon" -> c.friendship.scaleFollowDistanceForLargePokemon = bool(rawValue);
                // The ratio is kept between 0.1 and 1.0, so a raw 0 becomes 0.1 and 1.5 becomes
                // 1.0.
                case "friendship.followAssistMinDistanceRatio" -> c.friendship.followAssistMinDistanceRatio = decimal(rawValue, 0.1, 1.0);
                case "friendship.enableFollowAssistSettling" -> c.friendship.enableFollowAssistSettling = bool(rawValue);
                // Zero is allowed for the settle delay, and a raw 900 is capped at 600.
                case "friendship.followAssistSettleAfterTicks" -> c.friendship.followAssistSettleAfterTicks = integer(rawValue, 0, 600);

                case "gifts.enableGiftFinding" -> c.gifts.enableGiftFinding = bool(rawValue);
                // Percent settings are clamped to 0 to 100 after rounding, so 70.4 is stored as 70
                // and 120 as 100.
                case "gifts.minimumFriendshipPercent" -> c.gifts.minimumFriendshipPercent = integer(rawValue, 0, 100);
                case "gifts.blocksPerGiftRoll" -> c.gifts.blocksPerGiftRoll = decimal(rawValue, 16.0, 5000.0);
                case "gifts.requireClickToAccept" -> c.gifts.requireClickToAccept = bool(rawValue);
                case "gifts.requireNoHeldItem" -> c.gifts.requireNoHeldItem = bool(rawValue);
                case "gifts.enableEvolutionItems" -> c.gifts.enableEvolutionItems = bool(rawValue);
                case "gifts.enableCompetitionItems" -> c.gifts.enableCompetitionItems = bool(rawValue);
                case "gifts.enableMinecraftItems" -> c.gifts.enableMinecraftItems = bool(rawValue);
                case "gifts.enableCustomGiftItems" -> c.gifts.enableCustomGiftItems = bool(rawValue);
                // Chance values are clamped into 0.0 to 1.0, so a raw 1.5 is stored as 1.0 and
                // -0.2 as 0.0.
                case "gifts.commonChanceAt70" -> c.gifts.commonChanceAt70 = decimal(rawValue, 0.0, 1.0);
                case "gifts.rareChanceAt100" -> c.gifts.rareChanceAt100 = decimal(rawValue, 0.0, 1.0);
                case "gifts.specialChanceAt100" -> c.gifts.specialChanceAt100 = decimal(rawValue, 0.0, 1.0);

                // Bracelet flags go through the same bool() parsing, so a raw 1, yes or ON enables
                // them.
                case "bracelet.enableFriendshipBracelet" -> c.bracelet.enableFriendshipBracelet = bool(rawValue);
                case "bracelet.consumeOnUse" -> c.bracelet.consumeOnUse = bool(rawValue);
                case "bracelet.particles" -> c.bracelet.particles = bool(rawValue);
                case "bracelet.contestGrowthMultiplier" -> c.bracelet.contestGrowthMultiplier = decimal(rawValue, 1.0, 5.0);
                case "bracelet.friendshipGrowthMultiplier" -> c.bracelet.friendshipGrowthMultiplier = decimal(rawValue, 1.0, 5.0);

                case "contest.enableContestStats" -> c.contest.enableContestStats = bool(rawValue);
                case "contest.enableContestPage" -> c.contest.enableContestPage = bool(rawValue);
                case "contest.braceletLocksContestGrowth" -> c.contest.braceletLocksContestGrowth = bool(rawValue);
                case "contest.enableMaxStatParticles" -> c.contest.enableMaxStatParticles = bool(rawValue);
                case "contest.autoSelectNewRibbons" -> c.contest.autoSelectNewRibbons = bool(rawValue);
                // Clamping does not snap to the menu's step of 4, so a raw 10 is stored as 10 even
                // though the control offers 8, 12, 16 and so on.
                case "contest.maxStatParticleEveryTicks" -> c.contest.maxStatParticleEveryTicks = integer(rawValue, 8, 200);
                case "contest.maxStatParticleChancePerStat" -> c.contest.maxStatParticleChancePerStat = decimal(rawValue, 0.0, 1.0);
                case "contest.companionMasterParticleChance" -> c.contest.companionMasterParticleChance = decimal(rawValue, 0.0, 1.0);
                case "contest.showContestMilestoneMessages" -> c.contest.showContestMilestoneMessages = bool(rawValue);
                // Contest gains share the 0 to 255 range, so 256 becomes 255 and -1 becomes 0.
                case "contest.cuteHeadpatGain" -> c.contest.cuteHeadpatGain = integer(rawValue, 0, 255);
                case "contest.coolBattleWinGain" -> c.contest.coolBattleWinGain = integer(rawValue, 0, 255);
                case "contest.beautyHealingGain" -> c.contest.beautyHealingGain = integer(rawValue, 0, 255);
                case "contest.smartWorkstationGain" -> c.contest.smartWorkstationGain = integer(rawValue, 0, 255);
                // A raw 2.5 is lifted to 4.0, the lowest distance allowed per Tough point.
                case "contest.toughWalkingBlocksPerPoint" -> c.contest.toughWalkingBlocksPerPoint = decimal(rawValue, 4.0, 1000.0);
                case "contest.shoutToAllPlayers" -> c.contest.shoutToAllPlayers = bool(rawValue);
                // The shout radius must be at least 8.0 blocks, so a raw 0 becomes 8.0.
                case "contest.shoutRadiusBlocks" -> c.contest.shoutRadiusBlocks = decimal(rawValue, 8.0, 512.0);

                case "memories.enableMemoryMoments" -> c.memories.enableMemoryMoments = bool(rawValue);
                case "memories.enableMemoryLog" -> c.memories.enableMemoryLog = bool(rawValue);
                // Zero is a valid maximum, both here and in the menu row.
                case "memories.maxMemoriesPerPokemon" -> c.memories.maxMemoriesPerPokemon = integer(rawValue, 0, 100);
                // Because integer() parses through a double, a raw 1e4 is accepted and stored as
                // 10000, while 50 is lifted to 100.
                case "memories.longJourneyBlocks" -> c.memories.longJourneyBlocks = integer(rawValue, 100, 50000);
                case "memories.returnHomeDistanceBlocks" -> c.memories.returnHomeDistanceBlocks = integer(rawValue, 100, 50000);
                case "memories.ambientMessageChance" -> c.memories.ambientMessageChance = decimal(rawValue, 0.0, 1.0);
                case "memories.showMemoryParticles" -> c.memories.showMemoryParticles = bool(rawValue);
                case "memories.showMessagesToNearbyPlayers" -> c.memories.showMessagesToNearbyPlayers = bool(rawValue);

                case "utility.enableUtilityActions" -> c.utility.enableUtilityActions = bool(rawValue);
                case "utility.enablePcCommand" -> c.utility.enablePcCommand = bool(rawValue);
                case "utility.enableDigOreGifts" -> c.utility.enableDigOreGifts = bool(rawValue);
                case "utility.digOreDuplicateChance" -> c.utility.digOreDuplicateChance = decimal(rawValue, 0.0, 1.0);
                // Dig cooldown is clamped to 20 through 12000 ticks, so a raw 5 becomes 20.
                case "utility.digOreGiftCooldownTicks" -> c.utility.digOreGiftCooldownTicks = integer(rawValue, 20, 12000);
                case "utility.enableFireCooking" -> c.utility.enableFireCooking = bool(rawValue);
                case "utility.fireCookingTicks" -> c.utility.fireCookingTicks = integer(rawValue, 20, 6000);
                case "utility.enableWaterSplash" -> c.utility.enableWaterSplash = bool(rawValue);
                case "utility.waterSplashChance" -> c.utility.waterSplashChance = decimal(rawValue, 0.0, 1.0);
                case "utility.waterSplashCooldownTicks" -> c.utility.waterSplashCooldownTicks = integer(rawValue, 20, 12000);
                case "utility.enablePoisonRetaliation" -> c.utility.enablePoisonRetaliation = bool(rawValue);
                case "utility.poisonRetaliationChance" -> c.utility.poisonRetaliationChance = decimal(rawValue, 0.0, 1.0);
                // Poison duration has a lower cap than the other tick settings: a raw 6000 is
                // stored as 1200.
                case "utility.poisonRetaliationDurationTicks" -> c.utility.poisonRetaliationDurationTicks = integer(rawValue, 20, 1200);

                case "affection.enableAffectionEffects" -> c.affection.enableAffectionEffects = bool(rawValue);
                case "affection.minimumFriendshipPercent" -> c.affection.minimumFriendshipPercent = integer(rawValue, 0, 100);
                case "affection.rollChancePerSecond" -> c.affection.rollChancePerSecond = decimal(rawValue, 0.0, 1.0);
                // Affection cooldown allows up to 36000 ticks, the widest tick range in this
                // switch.
                case "affection.cooldownTicks" -> c.affection.cooldownTicks = integer(rawValue, 20, 36000);
                case "affection.allowStatusCures" -> c.affection.allowStatusCures = bool(rawValue);
                case "affection.allowLowHpHealing" -> c.affection.allowLowHpHealing = bool(rawValue);
                // The 0.01 floor matches the menu row, so a raw 0 is stored as 0.01.
                case "affection.lowHpHealFraction" -> c.affection.lowHpHealFraction = decimal(rawValue, 0.01, 1.0);

                case "shinyLeaves.enableShinyLeaves" -> c.shinyLeaves.enableShinyLeaves = bool(rawValue);
                case "shinyLeaves.minimumFriendshipPercent" -> c.shinyLeaves.minimumFriendshipPercent = integer(rawValue, 0, 100);
                case "shinyLeaves.blocksPerLeafRoll" -> c.shinyLeaves.blocksPerLeafRoll = decimal(rawValue, 16.0, 5000.0);
                case "shinyLeaves.chancePerRoll" -> c.shinyLeaves.chancePerRoll = decimal(rawValue, 0.0, 1.0);
                // A raw 0 becomes 1 and 9 becomes 5, the same 1 to 5 range as the menu row.
                case "shinyLeaves.leavesForCrown" -> c.shinyLeaves.leavesForCrown = integer(rawValue, 1, 5);
                case "shinyLeaves.giveCrownItem" -> c.shinyLeaves.giveCrownItem = bool(rawValue);

                case "visuals.heartParticles" -> c.visuals.heartParticles = bool(rawValue);
                case "visuals.sparkleParticles" -> c.visuals.sparkleParticles = bool(rawValue);
                case "visuals.crownAuraParticles" -> c.visuals.crownAuraParticles = bool(rawValue);
                case "visuals.accessoryCrownSlots" -> c.visuals.accessoryCrownSlots = bool(rawValue);
                // 0.0 passes the clamp unchanged, which the menu description calls a true
                // particle-off mode; a raw 4 becomes 3.0.
                case "visuals.particleIntensity" -> c.visuals.particleIntensity = decimal(rawValue, 0.0, 3.0);
                case "visuals.showMessagesInActionBar" -> c.visuals.showMessagesInActionBar = bool(rawValue);
                // A raw 30 is lifted to 60, so messages stay visible for at least three seconds at
                // 20 ticks per second.
                case "visuals.partnerMessageDurationTicks" -> c.visuals.partnerMessageDurationTicks = integer(rawValue, 60, 600);
                case "visuals.showParticlesForOtherPlayersPokemon" -> c.visuals.showParticlesForOtherPlayersPokemon = bool(rawValue);

                // Unknown keys, including a typo in the dotted name, return false from inside the
                // switch without touching the config.
                default -> { return false; }
            }
            // Reached only after a matching case has assigned its field without throwing.
            return true;
        } catch (Exception ignored) {
            // The exception is discarded without logging, so the caller only learns that the edit
            // was rejected.
            return false;
        }
    }

    /**
     * Booleans are encoded as a 0 to 1 control with step 1, so every row has the same nine fields
     * whatever its type.
     */
    private static void addBool(StringBuilder b, String key, String category, String label, String description, boolean value) {
        // Boolean.toString gives exactly true or false, spellings that bool() accepts or rejects
        // in the same way on the way back.
        add(b, key, category, label, description, "bool", Boolean.toString(value), 0.0, 1.0, 1.0);
    }

    /**
     * Int bounds are widened to double for add and printed as 20.0000 and so on, while the value
     * itself stays in plain integer text such as 57.
     */
    private static void addInt(StringBuilder b, String key, String category, String label, String description, int value, int min, int max, int step) {
        add(b, key, category, label, description, "int", Integer.toString(value), min, max, step);
    }

    /**
     * Doubles are not printed with Double.toString, so the row never shows exponent forms such as
     * 1.0E-4; that value is written as 0.0001.
     */
    private static void addDouble(StringBuilder b, String key, String category, String label, String description, double value, double min, double max, double step) {
        // Locale.ROOT keeps the decimal separator a dot whatever the default locale, which
        // Double.parseDouble in decimal() needs when the value comes back; 0.005 is written as
        // 0.0050.
        add(b, key, category, label, description, "double", String.format(Locale.ROOT, "%.4f", value), min, max, step);
    }

    /**
     * Appends one row in the fixed field order key, category, label, description, type, value,
     * min, max, step. Fields are not escaped, so a tab or newline inside a label or description
     * would shift that row's columns; none of the strings passed above contains either.
     */
    private static void add(StringBuilder b, String key, String category, String label, String description, String type, String value, double min, double max, double step) {
        // min, max and step always get the same four-decimal Locale.ROOT formatting, so a step of
        // 0.005 appears as 0.0050 and 16 as 16.0000.
        b.append(key).append('\t')
                .append(category).append('\t')
                .append(label).append('\t')
                .append(description).append('\t')
                .append(type).append('\t')
                .append(value).append('\t')
                .append(String.format(Locale.ROOT, "%.4f", min)).append('\t')
                .append(String.format(Locale.ROOT, "%.4f", max)).append('\t')
                .append(String.format(Locale.ROOT, "%.4f", step))
                .append('\n');
    }

    private static boolean bool(String value) {
        // Accepts true, yes and on in any letter case, and exactly 1; any other input, such as 0,
        // false, TRUE1 or null, yields false. Null is handled because each literal is the receiver
        // of its comparison.
        return "true".equalsIgnoreCase(value) || "1".equals(value) || "yes".equalsIgnoreCase(value) || "on".equalsIgnoreCase(value);
    }

    private static int integer(String value, int min, int max) {
        // Parsing as a double first lets 57.6 or 1e2 through; Math.round returns a long that is
        // cast to int, so 57.6 gives 58 and 57.4 gives 57. NaN rounds to 0, which the clamp then
        // raises, for example to 20 for a 20 to 160 range.
        int parsed = (int) Math.round(Double.parseDouble(value));
        // Math.min caps the top and Math.max lifts the bottom, so with a range of 0 to 20, -3
        // becomes 0 and 25 becomes 20.
        return Math.max(min, Math.min(max, parsed));
    }

    private static double decimal(String value, double min, double max) {
        // Unparseable text throws NumberFormatException and null throws NullPointerException, and
        // apply catches both.
        double parsed = Double.parseDouble(value);
        // Without this step, NaN would pass through Math.max and Math.min as NaN and be stored;
        // infinities are sent to the minimum as well, not to the nearer bound.
        if (Double.isNaN(parsed) || Double.isInfinite(parsed)) {
            parsed = min;
        }
        // The final clamp keeps the result inside min and max, so 7.3 with a range of 1.0 to 5.0
        // becomes 5.0.
        return Math.max(min, Math.min(max, parsed));
    }
}
