// Stand-in for Minecraft's net.minecraft.client.Minecraft: the one local client, in the same process as the server (host; not the real game).
package net.minecraft.client;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    /** Stand-in only: the GUI-scaled window size screens are laid out at. */
    public static final int GUI_WIDTH = 427;
    public static final int GUI_HEIGHT = 240;

    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public HitResult hitResult;
    public final Options options = new Options();
    public final Font font = new Font();
    public final File gameDirectory = new File(System.getProperty("user.dir"));
    private final SoundManager soundManager = new SoundManager();
    /** Stand-in only: every screen opened, in order. */
    public final List<Screen> openedScreens = new ArrayList<>();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            openedScreens.add(screen);
            screen.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    /** Stand-in only: the client joins the in-process server as the given player (its LocalPlayer has the same id, UUID and name). */
    public void connectAs(ServerPlayer serverPlayer) {
        level = new ClientLevel(serverPlayer.level().dimension());
        player = new LocalPlayer(level, serverPlayer);
    }

    public void disconnect() {
        player = null;
        level = null;
        screen = null;
        hitResult = null;
    }
}
