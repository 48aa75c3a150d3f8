package com.belrovio.coworld.util;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** Messages to players: titles, action bar, and everyone in one level. */
public final class Chat {

    private Chat() {
    }

    /** Runs the action for each player currently in the level. */
    public static void forWorld(ServerLevel level, Consumer<ServerPlayer> action) {
        level.players().forEach(action);
    }

    /** Title and subtitle, with their fade-in, stay and fade-out times in ticks. */
    public static void title(ServerPlayer player, Component title, Component subtitle,
                             int fadeIn, int stay, int fadeOut) {
        player.connection.send(new ClientboundSetTitlesAnimationPacket(fadeIn, stay, fadeOut));
        player.connection.send(new ClientboundSetTitleTextPacket(title));
        player.connection.send(new ClientboundSetSubtitleTextPacket(subtitle));
    }

    public static void actionBar(ServerPlayer player, Component message) {
        player.sendSystemMessage(message, true);
    }
}
