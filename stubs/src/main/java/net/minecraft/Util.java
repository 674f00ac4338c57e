// Stand-in for Minecraft's net.minecraft.Util (host; not the real game).
package net.minecraft;

import java.net.URI;

public class Util {
    private Util() { }

    public static long getMillis() { return System.nanoTime() / 1_000_000L; }

    public static OS getPlatform() { return OS.UNKNOWN; }

    public enum OS {
        LINUX, SOLARIS, WINDOWS, OSX, UNKNOWN;

        /** Stand-in: no browser is opened. */
        public void openUri(URI uri) { }
    }
}
