// Stand-in for Minecraft's net.minecraft.network.chat.Style (host; not the real game).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public class Style {
    public static final Style EMPTY = new Style(null, null, null, null, null);

    private final TextColor color;
    private final Boolean bold;
    private final Boolean italic;
    private final ClickEvent clickEvent;
    private final HoverEvent hoverEvent;

    private Style(TextColor color, Boolean bold, Boolean italic, ClickEvent clickEvent, HoverEvent hoverEvent) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
    }

    public TextColor getColor() { return color; }

    public boolean isBold() { return bold == Boolean.TRUE; }

    public boolean isItalic() { return italic == Boolean.TRUE; }

    public ClickEvent getClickEvent() { return clickEvent; }

    public HoverEvent getHoverEvent() { return hoverEvent; }

    public Style withColor(TextColor color) { return new Style(color, bold, italic, clickEvent, hoverEvent); }

    public Style withColor(ChatFormatting format) { return withColor(TextColor.fromLegacyFormat(format)); }

    public Style withBold(Boolean bold) { return new Style(color, bold, italic, clickEvent, hoverEvent); }

    public Style withItalic(Boolean italic) { return new Style(color, bold, italic, clickEvent, hoverEvent); }

    public Style withClickEvent(ClickEvent event) { return new Style(color, bold, italic, event, hoverEvent); }

    public Style withHoverEvent(HoverEvent event) { return new Style(color, bold, italic, clickEvent, event); }

    /** Colours set the colour, BOLD/ITALIC set their flag, RESET clears; other formats are kept out of the stand-in. */
    public Style applyFormat(ChatFormatting format) {
        if (format.isColor()) return withColor(format);
        switch (format) {
            case BOLD: return withBold(true);
            case ITALIC: return withItalic(true);
            case RESET: return EMPTY;
            default: return this;
        }
    }
}
