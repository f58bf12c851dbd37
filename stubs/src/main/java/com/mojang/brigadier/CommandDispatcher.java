// Stand-in for Brigadier (not served by any reachable registry): only what the mod and the stand-in host call.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();
    private int furthest;
    private int errorAt;
    private CommandSyntaxException error;

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        Command<S> command;
        synchronized (this) {
            furthest = 0;
            errorAt = -1;
            error = null;
            command = walk(root, new StringReader(input), source, arguments);
            if (command == null) {
                throw error != null ? error : new CommandSyntaxException("Unknown or incomplete command", input, furthest);
            }
        }
        return command.run(new CommandContext<>(source, arguments));
    }

    // Command of the first branch (literals before arguments) that reads the rest of the line, or null.
    private Command<S> walk(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments) {
        int start = reader.getCursor();
        furthest = Math.max(furthest, start);
        // This stub takes the first branch, literals before arguments, whose command reads the
        // rest of the line, unlike Brigadier, which lets a literal matching the next word shut out
        // its argument siblings and then keeps the best of all parses.
        for (int pass = 0; pass < 2; pass++) {
            for (CommandNode<S> child : node.getChildren()) {
                boolean literal = child instanceof LiteralCommandNode;
                if (literal != (pass == 0) || !child.canUse(source)) {
                    continue;
                }
                reader.setCursor(start);
                Object value = null;
                if (literal) {
                    if (!reader.getString().startsWith(child.getName(), start)) {
                        continue;
                    }
                    reader.setCursor(start + child.getName().length());
                    if (reader.canRead() && reader.peek() != ' ') {
                        continue;
                    }
                } else {
                    try {
                        value = ((ArgumentCommandNode<S, ?>) child).getType().parse(reader);
                        if (reader.canRead() && reader.peek() != ' ') {
                            throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data",
                                    reader.getString(), reader.getCursor());
                        }
                    } catch (CommandSyntaxException e) {
                        if (start > errorAt) {
                            errorAt = start;
                            error = e;
                        }
                        continue;
                    }
                }
                Command<S> found = child.getCommand();
                if (reader.canRead()) {
                    reader.skip();
                    found = reader.canRead() ? walk(child, reader, source, arguments) : null;
                }
                if (found != null) {
                    if (!literal) {
                        arguments.putIfAbsent(child.getName(), value);
                    }
                    return found;
                }
                furthest = Math.max(furthest, reader.getCursor());
            }
        }
        return null;
    }
}
