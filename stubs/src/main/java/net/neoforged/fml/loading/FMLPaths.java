// Stand-in for NeoForge's net.neoforged.fml.loading.FMLPaths (host; not the real loader).
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR("config");

    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    /**
     * Resolves against the working directory; the real one uses the game directory.
     */
    public Path get() {
        return Path.of(System.getProperty("user.dir")).resolve(relative);
    }
}
