/*
 * Defines the selectable contest aura effects, each with an id, label, symbol, chat colour, RGB
 * accent and optional linked contest stat, and decides which one a PokemonBondState displays.
 * Player input goes through fromString, which accepts aliases and returns null for unknown or
 * reserved keys. selected then checks isUnlocked against the state and falls back to auto, which
 * picks an effect by a fixed priority. Custom particle names are normalised separately by
 * sanitizeCustomEffect into a fixed allow-list.
 */
package com.example.companionbonds.contest;

import com.example.companionbonds.data.PokemonBondState;

import java.util.Locale;

import net.minecraft.ChatFormatting;

public enum ContestEffect {
    AUTO("auto", "Auto", "✦", ChatFormatting.WHITE, 0xF8F8FF, null),
    NONE("none", "None", "○", ChatFormatting.GRAY, 0x9AA0A6, null),
    COOL("cool", "Cool Aura", "✦", ChatFormatting.RED, ContestStat.COOL.accentColor, ContestStat.COOL),
    BEAUTY("beauty", "Beauty Aura", "✧", ChatFormatting.BLUE, ContestStat.BEAUTY.accentColor, ContestStat.BEAUTY),
    CUTE("cute", "Cute Aura", "♥", ChatFormatting.LIGHT_PURPLE, ContestStat.CUTE.accentColor, ContestStat.CUTE),
    SMART("smart", "Smart Aura", "◆", ChatFormatting.GREEN, ContestStat.SMART.accentColor, ContestStat.SMART),
    TOUGH("tough", "Tough Aura", "⬢", ChatFormatting.GOLD, ContestStat.TOUGH.accentColor, ContestStat.TOUGH),
    MASTER("master", "Contest Master Aura", "★", ChatFormatting.GOLD, 0xFFE680, null),
    INK("ink", "Goopy Drip", "✶", ChatFormatting.LIGHT_PURPLE, 0xB8A1E5, null),
    ELLIE("ellie", "Ellie's Drip", "✶", ChatFormatting.LIGHT_PURPLE, 0xF78C9E, null);

    public final String id;
    public final String displayName;
    public final String symbol;
    public final ChatFormatting color;
    /**
     * RGB colour; the five stat auras take it from their linked ContestStat rather than a literal.
     */
    public final int accentColor;
    /**
     * Linked stat, set only for COOL through TOUGH and null for AUTO, NONE, MASTER, INK and ELLIE;
     * auto and isUnlocked use this null check to tell stat auras apart from the rest.
     */
    public final ContestStat stat;

    ContestEffect(String id, String displayName, String symbol, ChatFormatting color, int accentColor, ContestStat stat) {
        this.id = id;
        this.displayName = displayName;
        this.symbol = symbol;
        this.color = color;
        this.accentColor = accentColor;
        this.stat = stat;
    }

    /**
     * AUTO and NONE count as unlocked even for a null state, so they can always be chosen; every
     * other effect needs a state. Stat auras unlock once their stat is maxed, and MASTER also
     * unlocks through the companionMasterRibbon flag.
     */
    public boolean isUnlocked(PokemonBondState state) {
        if (this == AUTO || this == NONE) return true;
        if (state == null) return false;
        if (this == MASTER) return ContestStatManager.allMaxed(state) || state.companionMasterRibbon;
        if (this == INK) return state.inkPartnerTitleAwarded;
        if (this == ELLIE) return state.elliePartnerTitleAwarded;
        return stat != null && ContestStatManager.isMaxed(state, stat);
    }

    public static ContestEffect fromString(String raw) {
        // Null or blank input means AUTO, not null.
        if (raw == null || raw.isBlank()) return AUTO;
        String key = raw.toLowerCase(Locale.ROOT).trim();
        if (key.equals("clear") || key.equals("off") || key.equals("disable")) return NONE;
        if (key.equals("companion") || key.equals("companion_master") || key.equals("all") || key.equals("contest_master")) return MASTER;
        // Aliases for the Goopy effect, which is unlocked by the Ink partner title.
        if (key.equals("blue_flame") || key.equals("ink_blue_flame") || key.equals("inks_blue_flame") || key.equals("goopy") || key.equals("goopy_flame") || key.equals("goopy_drip")) return INK;
        if (key.equals("ellie") || key.equals("ellies") || key.equals("ellie_drip") || key.equals("elementia") || key.equals("elementia_")) return ELLIE;
        // Bond/friendship keys are reserved and not selectable here.
        if (key.equals("bond") || key.equals("partner") || key.equals("friendship")) return null;
        // Fallback match against the id, the constant name or the display name lowercased with
        // spaces turned into underscores, so "cool_aura" gives COOL and "contest_master_aura"
        // gives MASTER; anything else yields null.
        for (ContestEffect effect : values()) {
            if (effect.id.equals(key) || effect.name().equalsIgnoreCase(key) || effect.displayName.toLowerCase(Locale.ROOT).replace(" ", "_").equals(key)) return effect;
        }
        return null;
    }

    /**
     * Null-free variant of fromString for stored ids, where unknown or reserved keys become AUTO.
     */
    public static ContestEffect selectedEffectFromId(String raw) {
        ContestEffect effect = fromString(raw);
        return effect == null ? AUTO : effect;
    }

    public static ContestEffect selected(PokemonBondState state) {
        ContestEffect requested = fromString(state == null ? null : state.selectedContestEffect);
        // Unknown, reserved, AUTO and locked requests all fall back to auto; an explicit "none" is
        // kept because NONE is always unlocked.
        if (requested == null || requested == AUTO) return auto(state);
        if (!requested.isUnlocked(state)) return auto(state);
        return requested;
    }

    /**
     * Priority is MASTER if unlocked, then the stat aura whose ":" plus stat id ends the active
     * ribbon id, then the aura of the first maxed stat, then the first unlocked stat aura in
     * declaration order (COOL, BEAUTY, CUTE, SMART, TOUGH), else NONE. INK and ELLIE have no stat,
     * so they are never picked here and appear only when explicitly selected.
     */
    public static ContestEffect auto(PokemonBondState state) {
        if (state == null) return NONE;
        if (MASTER.isUnlocked(state)) return MASTER;
        if (state.activeContestRibbonId != null) {
            for (ContestEffect effect : values()) {
                if (effect.stat != null && state.activeContestRibbonId.endsWith(":" + effect.stat.id) && effect.isUnlocked(state)) return effect;
            }
        }
        if (state.contestFirstMaxed != null) {
            ContestStat first = ContestStat.fromString(state.contestFirstMaxed);
            if (first != null) {
                for (ContestEffect effect : values()) {
                    if (effect.stat == first && effect.isUnlocked(state)) return effect;
                }
            }
        }
        for (ContestEffect effect : values()) {
            if (effect.stat != null && effect.isUnlocked(state)) return effect;
        }
        return NONE;
    }

    /**
     * Always starts with "auto, none" and then appends the symbol and id of each other unlocked
     * effect, e.g. "auto, none, ✦ cool"; a null state yields only that prefix.
     */
    public static String unlockedList(PokemonBondState state) {
        StringBuilder builder = new StringBuilder("auto, none");
        for (ContestEffect effect : values()) {
            if (effect == AUTO || effect == NONE) continue;
            if (effect.isUnlocked(state)) builder.append(", ").append(effect.symbol).append(" ").append(effect.id);
        }
        return builder.toString();
    }

    public static String sanitizeCustomEffect(String raw) {
        if (raw == null || raw.isBlank()) return "";
        // Trims, lowercases and turns spaces and hyphens into underscores before alias lookup, so
        // " Blue-Fire " becomes "blue_fire" and then "blue_flame", and " Cherry Leaves " ends as
        // "cherry".
        String key = raw.trim().toLowerCase(Locale.ROOT).replace(' ', '_').replace('-', '_');
        key = switch (key) {
            case "hearts" -> "heart";
            case "cherry_leaf", "cherry_leaves", "cherry_blossom", "petal", "petals" -> "cherry";
            case "blueflame", "blue_fire", "soul_fire", "soulflame", "soul_flame" -> "blue_flame";
            case "souls" -> "soul";
            case "sparkle", "sparkles", "happy_villager" -> "happy";
            case "anger", "angry_villager" -> "angry";
            case "music", "music_note", "notes" -> "note";
            case "criticals" -> "crit";
            case "hit", "enchanted_crit", "magic_hit" -> "enchanted_hit";
            case "damage_indicator" -> "damage";
            case "smoke" -> "poof";
            case "big_smoke" -> "large_smoke";
            case "campfire", "cosy_smoke", "cozy_smoke" -> "campfire_smoke";
            case "signal", "signal_campfire" -> "signal_smoke";
            case "water", "splash_particle" -> "splash";
            case "under_water" -> "underwater";
            case "dragon", "breath" -> "dragon_breath";
            case "reverseportal" -> "reverse_portal";
            case "totem_of_undying" -> "totem";
            case "fireworks" -> "firework";
            case "glow_squid", "glow_ink_squid" -> "glow_ink";
            case "electric", "spark", "electricity" -> "electric_spark";
            case "sonic", "boom" -> "sonic_boom";
            case "sweep_attack" -> "sweep";
            case "ink" -> "squid_ink";
            case "crimson" -> "crimson_spore";
            case "warped" -> "warped_spore";
            case "spore", "blossom" -> "spore_blossom";
            default -> key;
        };
        // Only names in this allow-list pass; any other key returns the empty string, the same
        // result as null or blank input.
        return switch (key) {
            case "heart", "cherry", "flame", "blue_flame", "soul", "end_rod", "enchant",
                    "happy", "angry", "crit", "enchanted_hit", "damage", "note", "poof", "cloud", "smoke", "large_smoke", "ash", "white_ash", "campfire_smoke", "signal_smoke",
                    "bubble", "bubble_pop", "splash", "fishing", "underwater", "dolphin", "nautilus", "dragon_breath", "portal", "reverse_portal",
                    "witch", "totem", "firework", "explosion", "flash", "glow", "glow_ink", "electric_spark",
                    "scrape", "wax_on", "wax_off", "sonic_boom", "sweep", "spit", "squid_ink",
                    "mycelium", "crimson_spore", "warped_spore", "spore_blossom", "snowflake", "composter", "lava", "rain" -> key;
            default -> "";
        };
    }

    /**
     * Returns "Custom" for a number of zero or below and "Custom:3" for number 3.
     */
    public static String customEffectDisplayName(String raw, int number) {
        String suffix = number > 0 ? ":" + number : "";
        return "Custom" + suffix;
    }

    /**
     * For COOL this yields "contest.companion_bonds.effect.cool", and shortNameKey appends
     * ".short" to the same base.
     */
    public String translatableKey() {
        return "contest.companion_bonds.effect." + id;
    }

    public String shortNameKey() {
        return "contest.companion_bonds.effect." + id + ".short";
    }

    /**
     * Stat auras use their linked stat's displayName instead of the longer aura name such as "Cool
     * Aura".
     */
    public String shortName() {
        return switch (this) {
            case AUTO -> "Auto";
            case NONE -> "None";
            case MASTER -> "Master";
            case INK -> "Goopy";
            case ELLIE -> "Ellie";
            default -> stat == null ? displayName : stat.displayName;
        };
    }
}
