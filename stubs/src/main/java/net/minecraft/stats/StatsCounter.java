// Stand-in for Minecraft's net.minecraft.stats.StatsCounter (host; not the real game).
package net.minecraft.stats;

import net.minecraft.world.entity.player.Player;

import java.util.HashMap;
import java.util.Map;

public class StatsCounter {
    private final Map<Stat<?>, Integer> values = new HashMap<>();

    public int getValue(Stat<?> stat) { return values.getOrDefault(stat, 0); }

    public void setValue(Player player, Stat<?> stat, int value) { values.put(stat, value); }
}
