package com.example.companionbonds.contest;

import java.util.Locale;

import net.minecraft.ChatFormatting;

// ContestEffect reads these constants while it initialises, so nothing here may touch ContestEffect.
public enum ContestStat {
    COOL("cool", "Cool", "✦", ChatFormatting.RED, 0xE0463C),
    BEAUTY("beauty", "Beauty", "✧", ChatFormatting.BLUE, 0x4A7FE0),
    CUTE("cute", "Cute", "♥", ChatFormatting.LIGHT_PURPLE, 0xE063B8),
    SMART("smart", "Smart", "◆", ChatFormatting.GREEN, 0x3FAA5A),
    TOUGH("tough", "Tough", "⬢", ChatFormatting.GOLD, 0xE0982A);

    public static final int TOTAL_MAX_VALUE = 255 * 5;

    public final String id;
    public final String displayName;
    public final String symbol;
    public final ChatFormatting color;
    public final int accentColor;

    ContestStat(String id, String displayName, String symbol, ChatFormatting color, int accentColor) {
        this.id = id;
        this.displayName = displayName;
        this.symbol = symbol;
        this.color = color;
        this.accentColor = accentColor;
    }

    // Accepts the id in any case (which is also the enum and display name); "bond" and anything else give null.
    public static ContestStat fromString(String raw) {
        String key = raw.trim().toLowerCase(Locale.ROOT);
        for (ContestStat stat : values()) {
            if (stat.id.equals(key)) return stat;
        }
        return null;
    }

    public String translatableKey() {
        return "contest.companion_bonds.stat." + id;
    }
}
