// Stand-in for Minecraft's net.minecraft.server.ServerAdvancementManager (host; not the real game): knows the advancement files on the classpath.
package net.minecraft.server;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;

public class ServerAdvancementManager {
    /** The advancement when data/<namespace>/advancement/<path>.json is on the classpath, else null. */
    public AdvancementHolder get(ResourceLocation id) {
        String file = "data/" + id.getNamespace() + "/advancement/" + id.getPath() + ".json";
        // Only the file's presence is checked; the game parses advancements on reload.
        return ServerAdvancementManager.class.getClassLoader().getResource(file) != null ? new AdvancementHolder(id) : null;
    }
}
