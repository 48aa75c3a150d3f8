// Stand-in for Minecraft 1.21.1 (a player argument, given by name): only the members the mods call.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Reads a player name; the player is looked up on the server when the command runs. */
public class EntityArgument implements ArgumentType<EntityArgument.PlayerName> {
    /** The name as typed. */
    public record PlayerName(String name) {
    }

    public static EntityArgument player() {
        return new EntityArgument();
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String player = context.getArgument(name, PlayerName.class).name();
        ServerPlayer found = context.getSource().getServer().getPlayerList().getPlayerByName(player);
        if (found == null) throw new CommandSyntaxException(Component.literal("No player was found"));
        return found;
    }

    @Override
    public PlayerName parse(StringReader reader) throws CommandSyntaxException {
        String name = reader.readUnquotedString();
        if (name.isEmpty()) throw CommandSyntaxException.error("Invalid name or UUID", reader);
        return new PlayerName(name);
    }
}
