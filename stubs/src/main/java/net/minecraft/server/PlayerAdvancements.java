// Stand-in for Minecraft's net.minecraft.server.PlayerAdvancements (host; not the real game): awarded criteria in memory, not saved.
package net.minecraft.server;

import net.minecraft.advancements.AdvancementHolder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PlayerAdvancements {
    private final Map<AdvancementHolder, Set<String>> awarded = new HashMap<>();

    /** True the first time this criterion is awarded. */
    public boolean award(AdvancementHolder advancement, String criterion) {
        return awarded.computeIfAbsent(advancement, a -> new HashSet<>()).add(criterion);
    }

    /** Stand-in only: whether any criterion of the advancement was awarded (the real one asks its AdvancementProgress). */
    public boolean isDone(AdvancementHolder advancement) { return awarded.containsKey(advancement); }
}
