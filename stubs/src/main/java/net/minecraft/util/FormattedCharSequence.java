// Stand-in for Minecraft's net.minecraft.util.FormattedCharSequence (host; not the real game).
package net.minecraft.util;

/** Stand-in: a line of text already laid out; only its plain string is kept. */
public interface FormattedCharSequence {
    String getString();
}
