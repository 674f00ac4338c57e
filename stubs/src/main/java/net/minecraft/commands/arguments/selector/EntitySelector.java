// Stand-in for Minecraft's net.minecraft.commands.arguments.selector.EntitySelector (host; not the real game).
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class EntitySelector {
    private final String playerName;

    /** Stand-in only: a player name, or null for @s. */
    public EntitySelector(String playerName) { this.playerName = playerName; }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = playerName == null ? source.getPlayer() : source.getServer().getPlayerList().getPlayerByName(playerName);
        if (player == null) throw new CommandSyntaxException("No player was found");
        return player;
    }
}
