// Stand-in for Minecraft's net.minecraft.network.chat.Component (host; not the real game).
package net.minecraft.network.chat;

import java.util.List;

/**
 * Has no getContents or visit, so text comes only from getString.
 */
public interface Component extends FormattedText {
    Style getStyle();

    List<Component> getSiblings();

    MutableComponent copy();

    static MutableComponent empty() { return new MutableComponent("", null, new Object[0]); }

    static MutableComponent literal(String text) { return new MutableComponent(text, null, new Object[0]); }

    static MutableComponent translatable(String key) { return new MutableComponent(null, key, new Object[0]); }

    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(null, key, args); }
}
