// Stand-in for Minecraft's net.minecraft.network.chat.TextColor (host; not the real game).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class TextColor {
    private final int value;

    private TextColor(int value) { this.value = value; }

    public static TextColor fromRgb(int rgb) { return new TextColor(rgb & 0xFFFFFF); }

    public static TextColor fromLegacyFormat(ChatFormatting format) {
        return format.isColor() ? new TextColor(format.getColor()) : null;
    }

    public int getValue() { return value; }

    @Override
    public boolean equals(Object o) { return o instanceof TextColor other && other.value == value; }

    @Override
    public int hashCode() { return value; }

    /**
     * Always hex here; the real class gives the name of a legacy color.
     */
    @Override
    public String toString() { return String.format("#%06X", value); }
}
