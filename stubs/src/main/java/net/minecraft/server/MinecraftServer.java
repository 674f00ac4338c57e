// Stand-in for Minecraft's net.minecraft.server.MinecraftServer (host; not the real game): one overworld, a player list, commands and a tick count.
package net.minecraft.server;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

import java.nio.file.Path;

public class MinecraftServer {
    private final Path serverDirectory;
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final ServerLevel overworld;
    private int tickCount;

    /** Stand-in only: a server working in the given folder; its world is the folder's "world" subfolder. */
    public MinecraftServer(Path serverDirectory) {
        this.serverDirectory = serverDirectory;
        this.overworld = new ServerLevel(this);
    }

    public Path getServerDirectory() { return serverDirectory; }

    public Path getWorldPath(LevelResource resource) {
        return serverDirectory.resolve("world").resolve(resource.getId()).normalize();
    }

    public PlayerList getPlayerList() { return playerList; }

    public ServerLevel overworld() { return overworld; }

    public ServerLevel getLevel(ResourceKey<Level> dimension) { return overworld.dimension().equals(dimension) ? overworld : null; }

    public Iterable<ServerLevel> getAllLevels() { return java.util.List.of(overworld); }

    public ServerAdvancementManager getAdvancements() { return advancements; }

    public Commands getCommands() { return commands; }

    /** The server console: permission level 4, feedback printed to standard output. */
    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this, overworld, null, 4); }

    public int getTickCount() { return tickCount; }

    /** Stand-in only: one server tick (tick count, level time, entity ticks). Tick events are posted by the caller. */
    public void tick() {
        tickCount++;
        overworld.tickTime();
    }
}
