// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel (host; not the real game).
package net.minecraft.server.level;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import java.util.ArrayList;
import java.util.List;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    /** Stand-in: the overworld of the given server. */
    public ServerLevel(MinecraftServer server) {
        super(false, OVERWORLD);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }

    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entities) if (entity instanceof ServerPlayer player) players.add(player);
        return players;
    }

    /**
     * Counts every player in the level, with no range check as in the real game, and only records
     * the type.
     */
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
                                                          double xDist, double yDist, double zDist, double speed) {
        particles.add(type);
        return players().size();
    }

    /**
     * Always true here, even out of range.
     */
    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T type, boolean longDistance, double x, double y, double z,
                                                              int count, double xDist, double yDist, double zDist, double speed) {
        particles.add(type);
        return true;
    }
}
