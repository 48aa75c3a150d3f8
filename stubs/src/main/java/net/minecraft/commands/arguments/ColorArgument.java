// Stand-in for Minecraft 1.21.1 (a chat colour argument): only the members the mods call.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.ChatFormatting;

/** One of the 16 chat colours, by name ("red", "dark_aqua"...). */
public class ColorArgument implements ArgumentType<ChatFormatting> {
    public static ColorArgument color() {
        return new ColorArgument();
    }

    public static ChatFormatting getColor(CommandContext<?> context, String name) {
        return context.getArgument(name, ChatFormatting.class);
    }

    @Override
    public ChatFormatting parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String word = reader.readUnquotedString();
        ChatFormatting color = ChatFormatting.getByName(word);
        // This stub rejects "reset", unlike Minecraft, which accepts any value that is not a
        // format; the error text is also plain, not translated.
        if (color == null || !color.isColor()) {
            reader.setCursor(start);
            throw CommandSyntaxException.error("Unknown colour '" + word + "'", reader);
        }
        return color;
    }
}
