// Stand-in for Minecraft's net.minecraft.commands.arguments.EntityArgument (host; not the real game): player() only, by name or @s.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<EntitySelector> {
    private EntityArgument() { }

    public static EntityArgument player() { return new EntityArgument(); }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).findSinglePlayer(context.getSource());
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        // Only @s is recognised; the game's parser also reads @p, @a, @r and @e with bracketed
        // options.
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            if (reader.canRead() && reader.peek() == 's') {
                reader.skip();
                return new EntitySelector(null);
            }
            throw new CommandSyntaxException("Unknown selector type '@" + reader.readUnquotedString() + "'");
        }
        String name = reader.readUnquotedString();
        if (name.isEmpty()) throw new CommandSyntaxException("Invalid name or UUID");
        return new EntitySelector(name);
    }
}
