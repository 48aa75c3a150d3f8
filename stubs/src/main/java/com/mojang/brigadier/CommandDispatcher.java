// Stand-in for Brigadier (Mojang's command library): only the members the mods call.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Holds the command tree; parses a command line against it and runs the matched command. */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** The outcome of parsing: where reading stopped, the arguments, the command, the errors. */
    private record Parse<S>(StringReader reader, Map<String, Object> arguments, Command<S> command,
                            boolean matchedAny, List<CommandSyntaxException> errors) {
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Parse<S> parse = parseNodes(root, new StringReader(input), source, new LinkedHashMap<>(), null, false);
        if (parse.reader().canRead()) {
            if (parse.errors().size() == 1) throw parse.errors().get(0);
            throw CommandSyntaxException.error(parse.matchedAny() ? "Incorrect argument for command"
                    : "Unknown command", parse.reader());
        }
        if (parse.command() == null) throw CommandSyntaxException.error("Unknown command", parse.reader());
        return parse.command().run(new CommandContext<>(source, parse.arguments()));
    }

    private Parse<S> parseNodes(CommandNode<S> node, StringReader original, S source, Map<String, Object> arguments,
                                Command<S> command, boolean matchedAny) {
        List<CommandSyntaxException> errors = new ArrayList<>();
        Parse<S> best = null;
        for (CommandNode<S> child : node.getRelevantNodes(original)) {
            if (!child.canUse(source)) continue;
            StringReader reader = new StringReader(original);
            Map<String, Object> args = new LinkedHashMap<>(arguments);
            // Only syntax errors are caught; real Brigadier turns a RuntimeException from parsing
            // into one, while here it escapes execute.
            try {
                child.parse(reader, args);
                if (reader.canRead() && reader.peek() != ' ')
                    throw CommandSyntaxException.error(
                            "Expected whitespace to end one argument, but found trailing data", reader);
            } catch (CommandSyntaxException e) {
                errors.add(e);
                continue;
            }
            Parse<S> found;
            if (reader.canRead(2)) {
                reader.skip();
                found = parseNodes(child, reader, source, args, child.getCommand(), true);
            } else {
                found = new Parse<>(reader, args, child.getCommand(), true, List.of());
            }
            // Here the first child read to the end wins at once, else the first found; real
            // Brigadier sorts all outcomes, preferring full reads, then ones without errors.
            if (!found.reader().canRead()) return found;
            if (best == null) best = found;
        }
        if (best != null) return best;
        return new Parse<>(original, arguments, command, matchedAny, errors);
    }
}
