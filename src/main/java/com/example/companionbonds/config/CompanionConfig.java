/*
 * Holds every tunable setting as public mutable fields, grouped into nested section objects that
 * Gson maps onto the JSON file's sections. load reads the file, or writes defaults when the file
 * is missing, and then replaces any null section so callers can read sections without null checks.
 * save writes the whole tree back. friendshipPercent and tierForFriendship turn the raw 0..255
 * friendship value into the whole percentage that the minimumFriendshipPercent settings are
 * compared in.
 */
package com.example.companionbonds.config;

import com.example.companionbonds.CompanionBonds;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * perfect_partners.json: one JSON object per section, keyed like the
 * ConfigMenuSpec rows ("friendship.enablePetting" is friendship -> enablePetting).
 */
public class CompanionConfig {
    /**
     * Pretty printing puts one setting per line in the saved file, so it can be edited by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Each class has a no-argument constructor, so Gson starts from these initialised objects.
     * Keys missing from the file therefore keep the defaults written here, and only keys present
     * in the file overwrite them.
     */
    public Friendship friendship = new Friendship();
    public Visuals visuals = new Visuals();
    public Gifts gifts = new Gifts();
    public Bracelet bracelet = new Bracelet();
    public Contest contest = new Contest();
    public Memories memories = new Memories();
    public Utility utility = new Utility();
    public Affection affection = new Affection();
    public ShinyLeaves shinyLeaves = new ShinyLeaves();

    public static class Friendship {
        public boolean enablePetting = true;
        public boolean enableDirectClickPetting = true;
        public boolean enablePettingWheelOption = true;
        public boolean enablePettingKeybind = true;
        public boolean enablePlayerPetting = true;
        public boolean enablePlayerPettingRegeneration = true;
        /**
         * 60 ticks is three seconds at Minecraft's 20 ticks per second.
         */
        public int playerPettingRegenerationDurationTicks = 60;
        public int pettingGain = 1;
        public int pettingGainIntervalTicks = 40;
        public int maxPettingGainPerMinecraftDay = 20;
        public double pettingRange = 4.0;
        public int petSessionExpiryTicks = 12;
        public boolean enableWalkingFriendship = true;
        public int walkingGain = 1;
        public double walkingBlocksPerGain = 384.0;
        public int maxWalkingGainPerMinecraftDay = 20;
        public double minCountedPlayerBlocksPerSecond = 0.05;
        public double maxCountedPlayerBlocksPerSecond = 9.0;
        public double maxCompanionDistance = 16.0;

        public boolean enableFollowAssist = true;
        public boolean pauseFollowAssistInBattle = true;
        public double preferredFollowDistance = 3.0;
        public double largePokemonFollowDistance = 6.0;
        public boolean scaleFollowDistanceForLargePokemon = false;
        public double followAssistTeleportDistance = 24.0;
        public double followAssistSpeedMultiplier = 1.25;
        public double followAssistMinDistanceRatio = 0.5;
        public boolean enableFollowAssistSettling = true;
        public int followAssistSettleAfterTicks = 60;
    }

    public static class Visuals {
        public boolean heartParticles = true;
        public boolean sparkleParticles = true;
        public boolean crownAuraParticles = true;
        public boolean accessoryCrownSlots = true;
        public double particleIntensity = 1.0;
        public boolean showMessagesInActionBar = true;
        public int partnerMessageDurationTicks = 60;
        public boolean showParticlesForOtherPlayersPokemon = true;
    }

    public static class Gifts {
        public boolean enableGiftFinding = true;
        public int minimumFriendshipPercent = 70;
        public double blocksPerGiftRoll = 256.0;
        public boolean requireClickToAccept = true;
        public boolean requireNoHeldItem = false;
        public boolean enableEvolutionItems = true;
        public boolean enableCompetitionItems = true;
        public boolean enableMinecraftItems = true;
        public boolean enableCustomGiftItems = false;
        /** Item ids such as "minecraft:diamond". */
        public List<String> customGiftItems = new ArrayList<>();
        public double commonChanceAt70 = 0.10;
        public double rareChanceAt100 = 0.02;
        public double specialChanceAt100 = 0.005;
    }

    public static class Bracelet {
        public boolean enableFriendshipBracelet = true;
        public boolean consumeOnUse = true;
        public boolean particles = true;
        public double contestGrowthMultiplier = 1.5;
        public double friendshipGrowthMultiplier = 1.5;
        public int idleHeartEveryTicks = 200;
    }

    public static class Contest {
        public boolean enableContestStats = true;
        public boolean enableContestPage = true;
        public boolean braceletLocksContestGrowth = false;
        public boolean enableMaxStatParticles = true;
        public boolean autoSelectNewRibbons = true;
        public int maxStatParticleEveryTicks = 28;
        public double maxStatParticleChancePerStat = 0.35;
        public double companionMasterParticleChance = 0.5;
        public boolean showContestMilestoneMessages = true;
        public int cuteHeadpatGain = 1;
        public int coolBattleWinGain = 5;
        public int beautyHealingGain = 10;
        public int smartWorkstationGain = 2;
        public double toughWalkingBlocksPerPoint = 32.0;
        public boolean shoutToAllPlayers = false;
        public double shoutRadiusBlocks = 64.0;
        public int shoutCooldownTicks = 200;
    }

    public static class Memories {
        public boolean enableMemoryMoments = true;
        public boolean enableMemoryLog = true;
        public int maxMemoriesPerPokemon = 20;
        public int longJourneyBlocks = 10000;
        public int returnHomeDistanceBlocks = 1000;
        public double ambientMessageChance = 0.15;
        /**
         * 2400 ticks is two minutes at 20 ticks per second.
         */
        public int ambientMessageEveryTicks = 2400;
        /**
         * 12000 ticks is ten minutes at 20 ticks per second.
         */
        public int closeCallCooldownTicks = 12000;
        public int battleWinFriendshipGain = 1;
        public boolean showMemoryParticles = true;
        public boolean showMessagesToNearbyPlayers = false;
    }

    public static class Utility {
        public boolean enableUtilityActions = true;
        public boolean enablePcCommand = false;
        public boolean enableDigOreGifts = true;
        public double digOreDuplicateChance = 0.10;
        public int digOreGiftCooldownTicks = 1200;
        public boolean enableFireCooking = true;
        public int fireCookingTicks = 200;
        public boolean enableWaterSplash = true;
        public double waterSplashChance = 0.5;
        public int waterSplashCooldownTicks = 600;
        public boolean enablePoisonRetaliation = true;
        public double poisonRetaliationChance = 0.25;
        public int poisonRetaliationDurationTicks = 100;
    }

    public static class Affection {
        public boolean enableAffectionEffects = true;
        public int minimumFriendshipPercent = 100;
        public double rollChancePerSecond = 0.02;
        /**
         * 6000 ticks is five minutes at 20 ticks per second.
         */
        public int cooldownTicks = 6000;
        public boolean allowStatusCures = true;
        public boolean allowLowHpHealing = true;
        public double lowHpHealFraction = 0.25;
    }

    public static class ShinyLeaves {
        public boolean enableShinyLeaves = true;
        public int minimumFriendshipPercent = 70;
        public double blocksPerLeafRoll = 512.0;
        public double chancePerRoll = 0.05;
        public int leavesForCrown = 5;
        public boolean giveCrownItem = true;
    }

    /**
     * An existing file is read but never rewritten here, even when reading fails. Only a missing
     * file causes defaults to be written. Every path returns a non-null config whose sections and
     * custom gift list are non-null.
     */
    public static CompanionConfig load(Path path) {
        CompanionConfig config = null;
        if (Files.exists(path)) {
            try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                config = GSON.fromJson(reader, CompanionConfig.class);
            } catch (Exception e) {
                CompanionBonds.LOGGER.error("Could not read {}, using default settings", path, e);
            }
        } else {
            // A missing file gets a default copy written so there is something to edit. If that
            // write fails, the error is logged and the in-memory defaults are still returned.
            config = new CompanionConfig();
            try {
                config.save(path);
            } catch (IOException e) {
                CompanionBonds.LOGGER.error("Failed to write default perfect_partners.json", e);
            }
        }
        // Covers both a failed read and an empty file, since Gson's fromJson returns null when the
        // reader is already at its end.
        if (config == null) config = new CompanionConfig();
        // A section written as null in the file keeps its defaults.
        if (config.friendship == null) config.friendship = new Friendship();
        if (config.visuals == null) config.visuals = new Visuals();
        if (config.gifts == null) config.gifts = new Gifts();
        // The custom gift list is the only field inside a section that gets a null check. A null
        // scalar cannot occur, because JSON null on a primitive field fails the whole read
        // instead.
        if (config.gifts.customGiftItems == null) config.gifts.customGiftItems = new ArrayList<>();
        if (config.bracelet == null) config.bracelet = new Bracelet();
        if (config.contest == null) config.contest = new Contest();
        if (config.memories == null) config.memories = new Memories();
        if (config.utility == null) config.utility = new Utility();
        if (config.affection == null) config.affection = new Affection();
        if (config.shinyLeaves == null) config.shinyLeaves = new ShinyLeaves();
        return config;
    }

    public void save(Path path) throws IOException {
        // Creates the config folder first, so saving works on a fresh install.
        Files.createDirectories(path.getParent());
        // newBufferedWriter with no options truncates an existing file, so the whole object
        // replaces the previous contents.
        try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
            GSON.toJson(this, writer);
        }
    }

    /** Friendship 0..255 as a whole percentage; only 255 counts as 100%. */
    public int friendshipPercent(int friendship) {
        // Integer division rounds down. For example, 178 gives 17800 / 255 = 69, just under 70%,
        // while 179 gives 70. Likewise 254 gives 99, so only 255 reaches 100. Values outside
        // 0..255 are clamped, so 300 gives 100 and -5 gives 0.
        return Math.max(0, Math.min(100, friendship * 100 / 255));
    }

    /** 0 new, 1 friendly, 2 fond, 3 close (70%+), 4 best friends (100%). */
    public int tierForFriendship(int friendship) {
        // Because the percentage is rounded down, the tier thresholds in raw friendship are 64
        // (25%), 128 (50%), 179 (70%) and 255 (100%). For example, 127 gives 49%, which is tier 1.
        int percent = friendshipPercent(friendship);
        if (percent >= 100) return 4;
        if (percent >= 70) return 3;
        if (percent >= 50) return 2;
        if (percent >= 25) return 1;
        return 0;
    }
}
