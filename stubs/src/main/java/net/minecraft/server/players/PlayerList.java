// Stand-in for Minecraft 1.21.1 (the server's online players and operators): only the members the mods call.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<UUID> ops = new HashSet<>();

    public PlayerList(MinecraftServer server) {
    }

    public List<ServerPlayer> getPlayers() {
        return Collections.unmodifiableList(players);
    }

    @Nullable
    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p;
        return null;
    }

    @Nullable
    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.getGameProfile().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    public void broadcastSystemMessage(Component message, boolean overlay) {
        for (ServerPlayer p : players) p.sendSystemMessage(message, overlay);
    }

    /** Internal (host login): the player joins the list and its level. */
    public void addPlayer(ServerPlayer player) {
        players.add(player);
        player.serverLevel().entityList.add(player);
    }

    /** Internal (host logout): the player leaves the list and its level. */
    public void removePlayer(ServerPlayer player) {
        players.remove(player);
        player.level().entityList.remove(player);
    }

    /** Internal (host): makes a player an operator. */
    public void op(UUID id) {
        ops.add(id);
    }

    public boolean isOp(UUID id) {
        return ops.contains(id);
    }
}
