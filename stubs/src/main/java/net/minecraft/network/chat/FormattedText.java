// Stand-in for Minecraft's net.minecraft.network.chat.FormattedText (host; not the real game).
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
}
