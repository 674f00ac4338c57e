// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientPacketListener: the client's connection to the in-process server (host; not the real network).
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;

public class ClientPacketListener {
    /** Stand-in only: the server's player at the other end of this connection. */
    public final ServerPlayer serverPlayer;

    public ClientPacketListener(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
    }

    /** Runs the command on the server as the connected player, as the game's chat command packet does. */
    public void sendCommand(String command) {
        serverPlayer.server.getCommands().performPrefixedCommand(serverPlayer.createCommandSourceStack(), command);
    }
}
