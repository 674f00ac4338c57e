// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer (host; not the real game).
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.level.ServerPlayer;

public class LocalPlayer extends AbstractClientPlayer {
    public final ClientPacketListener connection;

    /** Stand-in only: the client's copy of the given server player (same id, profile and so UUID and name, and position). */
    public LocalPlayer(ClientLevel level, ServerPlayer serverPlayer) {
        super(level, serverPlayer.getGameProfile());
        this.connection = new ClientPacketListener(serverPlayer);
        setId(serverPlayer.getId());
        setPos(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ());
    }
}
