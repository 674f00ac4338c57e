// Stand-in for Minecraft's com.mojang.blaze3d.platform.InputConstants (host; not the real game).
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

public class InputConstants {
    public static final int KEY_K = 75;
    public static final InputConstants.Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

    public static final class Key {
        private final String name;
        private final InputConstants.Type type;
        private final int value;

        private Key(String name, InputConstants.Type type, int value) {
            this.name = name;
            this.type = type;
            this.value = value;
        }

        public InputConstants.Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }
    }

    public enum Type {
        KEYSYM("key.keyboard"),
        SCANCODE("scancode"),
        MOUSE("key.mouse");

        private final String prefix;
        private final Map<Integer, InputConstants.Key> keys = new HashMap<>();

        Type(String prefix) {
            this.prefix = prefix;
        }

        /** Names as the game's for letters, digits and the unknown key (-1); other keys by their code. */
        public InputConstants.Key getOrCreate(int code) {
            // Named keys like space get a number, not the game's key.keyboard.space; the game also
            // numbers mouse buttons from one, this from zero.
            return keys.computeIfAbsent(code, c -> new Key(prefix + "." + (c < 0 ? "unknown"
                    : Character.isLetterOrDigit(c) && c < 91 ? String.valueOf((char) Character.toLowerCase(c)) : String.valueOf(c)), this, c));
        }
    }
}
