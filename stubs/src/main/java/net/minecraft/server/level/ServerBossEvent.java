// Stand-in for Minecraft 1.21.1 (a boss bar shown to players): only the members the mods call.
package net.minecraft.server.level;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();
    private boolean visible = true;

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(name, color, overlay);
    }

    public void addPlayer(ServerPlayer player) {
        if (players.add(player) && visible) show(player);
    }

    public void removePlayer(ServerPlayer player) {
        players.remove(player);
    }

    public void removeAllPlayers() {
        players.clear();
    }

    public Collection<ServerPlayer> getPlayers() {
        return Collections.unmodifiableSet(players);
    }

    public void setVisible(boolean visible) {
        if (visible && !this.visible) players.forEach(this::show);
        this.visible = visible;
    }

    private void show(ServerPlayer player) {
        standin.Host.out("[" + player.getScoreboardName() + "] (boss bar) " + name.getString());
    }
}
