// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent (host; not the real game).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

/** Literal text or a translation key with arguments, a style, and appended siblings. */
public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    /** The translation key, or null for literal text. */
    public String getKey() { return key; }

    /**
     * Exposed on the component itself here, whereas in the game the key and arguments belong to
     * TranslatableContents, reached through getContents.
     */
    public Object[] getArgs() { return args; }

    @Override
    public Style getStyle() { return style; }

    @Override
    public List<Component> getSiblings() { return siblings; }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) { return append(Component.literal(text)); }

    public MutableComponent withStyle(UnaryOperator<Style> modifier) { return setStyle(modifier.apply(style)); }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting format : formats) style = style.applyFormat(format);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting format) { return setStyle(style.applyFormat(format)); }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(text, key, args);
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(key == null ? text : Language.getInstance().format(key, args));
        for (Component sibling : siblings) out.append(sibling.getString());
        return out.toString();
    }

    @Override
    public String toString() { return getString(); }
}
