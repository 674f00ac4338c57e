// Stand-in for Minecraft's net.minecraft.util.Mth (host; not the real game).
package net.minecraft.util;

public class Mth {
    private Mth() { }

    public static int clamp(int value, int min, int max) { return Math.min(Math.max(value, min), max); }

    public static float lerp(float delta, float start, float end) { return start + delta * (end - start); }
}
