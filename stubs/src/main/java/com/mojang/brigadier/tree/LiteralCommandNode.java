// Stand-in for Brigadier (Mojang's command library): only the members the mods call.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Map;
import java.util.function.Predicate;

/** A fixed word of a command. */
public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
        super(command, requirement);
        this.literal = literal;
    }

    @Override
    public String getName() {
        return literal;
    }

    @Override
    public void parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException {
        String rest = reader.getRemaining();
        if (!rest.startsWith(literal) || rest.length() > literal.length() && rest.charAt(literal.length()) != ' ')
            throw CommandSyntaxException.error("Expected literal " + literal, reader);
        // The arguments map is ignored here; Brigadier instead records the matched word's range in
        // its command context.
        reader.setCursor(reader.getCursor() + literal.length());
    }
}
