// Stand-in for Brigadier's com.mojang.brigadier.CommandDispatcher (host; not the real library).
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.List;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() { return root; }

    /** Parses the line (no leading '/') against the tree and runs the command it reaches. */
    public int execute(String input, S source) throws CommandSyntaxException {
        CommandContext<S> context = new CommandContext<>(source);
        Command<S> command = parse(root, new StringReader(input), context);
        return command.run(context);
    }

    private Command<S> parse(CommandNode<S> node, StringReader reader, CommandContext<S> context) throws CommandSyntaxException {
        if (!reader.canRead()) throw new CommandSyntaxException("Unknown or incomplete command");
        int start = reader.getCursor();
        List<CommandNode<S>> candidates = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof LiteralCommandNode<S> literal && literal.matches(reader)) {
                candidates.clear();
                candidates.add(child);
                break;
            }
            if (!(child instanceof LiteralCommandNode)) candidates.add(child);
        }
        CommandSyntaxException error = null;
        // Returns the first candidate that parses through to a command, while real Brigadier
        // parses every candidate and keeps the best result.
        for (CommandNode<S> child : candidates) {
            if (!child.canUse(context.getSource())) continue;
            reader.setCursor(start);
            try {
                child.parse(reader, context);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data");
                }
                if (!reader.canRead()) {
                    if (child.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command");
                    return child.getCommand();
                }
                reader.skip();
                // A redirect here only moves parsing to its target; no redirect modifier or fork
                // changes the source, as it can in Brigadier.
                return parse(child.getRedirect() != null ? child.getRedirect() : child, reader, context);
            } catch (CommandSyntaxException e) {
                if (error == null) error = e;
            }
        }
        throw error != null ? error : new CommandSyntaxException("Unknown or incomplete command");
    }
}
