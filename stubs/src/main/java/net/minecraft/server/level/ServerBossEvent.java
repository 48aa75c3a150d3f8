// Stand-in for Minecraft 1.21.1 (a boss bar shown to players): only the members the mods call.
package net.minecraft.server.level;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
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
        if (players.add(player)) {
            player.bossBars.add(this);
            if (visible) show(player, "(boss bar) ");
        }
    }

    public void removePlayer(ServerPlayer player) {
        if (players.remove(player)) {
            player.bossBars.remove(this);
            if (visible) show(player, "(boss bar removed) ");
        }
    }

    public void removeAllPlayers() {
        List.copyOf(players).forEach(this::removePlayer);
    }

    public Collection<ServerPlayer> getPlayers() {
        return Collections.unmodifiableSet(players);
    }

    /**
     * Hiding the bar prints nothing here, where Minecraft sends each player a remove packet.
     */
    public void setVisible(boolean visible) {
        if (visible && !this.visible) players.forEach(p -> show(p, "(boss bar) "));
        this.visible = visible;
    }

    /**
     * Minecraft sends the player a boss-bar packet here; this stub only prints a line.
     */
    private void show(ServerPlayer player, String what) {
        standin.Host.out("[" + player.getScoreboardName() + "] " + what + name.getString());
    }

    /** What a player sees of the bar: its name, progress and colour, or that it is hidden. */
    @Override
    public String toString() {
        return name.getString() + " progress " + progress + " colour " + color + (visible ? "" : " (hidden)");
    }
}
