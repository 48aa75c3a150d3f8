// Stand-in for Brigadier (Mojang's command library): only the members the mods call.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.StringReader;

/** A command that could not be parsed or run; the message is shown to the source. */
public class CommandSyntaxException extends Exception {
    private final String input;
    private final int cursor;

    public CommandSyntaxException(Message message, String input, int cursor) {
        super(message.getString(), null, false, false);
        this.input = input;
        this.cursor = cursor;
    }

    public CommandSyntaxException(Message message) {
        this(message, null, -1);
    }

    /** Internal: a plain-text error at the reader's position. */
    public static CommandSyntaxException error(String text, StringReader reader) {
        return new CommandSyntaxException(() -> text, reader.getString(), reader.getCursor());
    }

    /** The input up to the error, shortened to its last 10 characters, or null without input. */
    public String getContext() {
        if (input == null || cursor < 0) return null;
        int at = Math.min(input.length(), cursor);
        return (at > 10 ? "..." : "") + input.substring(Math.max(0, at - 10), at);
    }
}
