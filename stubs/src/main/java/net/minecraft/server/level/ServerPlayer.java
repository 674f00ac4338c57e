// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer (host; not the real game).
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import java.util.ArrayList;
import java.util.List;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    /**
     * Stand-in only: what this player was shown. {@code received} holds chat lines (sendSystemMessage,
     * displayClientMessage(..., false), command feedback and failures), {@code actionBar} the lines sent to the action bar.
     */
    public final List<Component> received = new ArrayList<>();
    public final List<Component> actionBar = new ArrayList<>();
    private final ServerStatsCounter stats = new ServerStatsCounter();
    private int permissionLevel;
    private BlockPos respawnPosition;
    private ResourceKey<Level> respawnDimension = Level.OVERWORLD;

    /** Stand-in: the real constructor also takes client information. Join with server.getPlayerList().placeNewPlayer(player). */
    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    @Override
    public MinecraftServer getServer() { return server; }

    @Override
    public int getPermissionLevel() { return permissionLevel; }

    /** Stand-in only: the operator level (0 player .. 4 owner); the real game reads it from the ops list. */
    public void setPermissionLevel(int permissionLevel) { this.permissionLevel = permissionLevel; }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, serverLevel(), this, permissionLevel);
    }

    public void sendSystemMessage(Component message) { received.add(message); }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        (actionBar ? this.actionBar : received).add(message);
    }

    public PlayerAdvancements getAdvancements() { return server.getPlayerList().getPlayerAdvancements(this); }

    public ServerStatsCounter getStats() { return stats; }

    public BlockPos getRespawnPosition() { return respawnPosition; }

    public ResourceKey<Level> getRespawnDimension() { return respawnDimension; }

    public void setRespawnPosition(ResourceKey<Level> dimension, BlockPos pos, float angle, boolean forced, boolean sendMessage) {
        // This stub keeps neither the angle nor the forced flag and never sends a message, unlike
        // the game, which stores both and can tell the player the spawn was set.
        this.respawnDimension = dimension;
        this.respawnPosition = pos;
    }
}
