// Stand-in for NeoForge's net.neoforged.fml.ModList (host; not the real loader).
package net.neoforged.fml;

import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private static final Set<String> LOADED = Set.of("companion_bonds", "minecraft", "neoforge", "cobblemon");

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return LOADED.contains(modId);
    }
}
