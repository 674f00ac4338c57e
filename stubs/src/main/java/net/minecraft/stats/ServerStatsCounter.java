// Stand-in for Minecraft's net.minecraft.stats.ServerStatsCounter (host; not the real game): kept in memory, not saved.
package net.minecraft.stats;

public class ServerStatsCounter extends StatsCounter {
}
