package com.belrovio.bloodtower.hunt;

import com.belrovio.bloodtower.BloodTower;
import com.belrovio.bloodtower.game.Game;
import com.belrovio.bloodtower.game.GameManager;
import com.belrovio.bloodtower.paintball.PaintballManager;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Owns the server's single Hunt match and forwards world events to it.
 * The match tick and the sandbox tick ({@link SandboxItems}) are guarded
 * separately: a failing match is discarded, a failing sandbox is cleared.
 */
@EventBusSubscriber(modid = "bloodtower")
public final class HuntManager {

    /**
     * The one match per server, or null when there is none. Only create() sets it; clear(), a
     * failed tick and server shutdown reset it.
     */
    @Nullable
    private static HuntGame current;

    private HuntManager() {
    }

    @Nullable
    public static HuntGame current() {
        return current;
    }

    /** @return true when a round is underway (lobby excluded). */
    public static boolean inProgress() {
        // An open lobby does not count, so this is false until the host starts the round.
        return current != null && current.phase() != HuntPhase.LOBBY;
    }

    /**
     * Opens a lobby, unless one already exists, The Clocktower is in game,
     * or a Paintball match is in progress.
     */
    @Nullable
    public static HuntGame create(ServerPlayer creator) {
        // A null return means refusal; callers send the player a message on null.
        if (current != null) return null;
        Game clocktower = GameManager.current();
        if (clocktower != null && clocktower.phase().inGame()) return null;
        if (PaintballManager.inProgress()) return null;
        current = new HuntGame(creator.getServer(), creator);
        return current;
    }

    public static void clear(HuntGame game) {
        // Compared by identity, so an old match clearing itself cannot remove a newer one.
        if (current == game) current = null;
    }

    @SubscribeEvent
    static void onServerTick(ServerTickEvent.Post event) {
        // Sandbox first, so free-play objects keep ticking whatever the match does.
        try {
            SandboxItems.tick(event.getServer());
        } catch (Throwable t) {
            BloodTower.LOGGER.error("[traque] sandbox tick failed, clearing free-play objects", t);
            SandboxItems.clear();
        }
        if (current == null) return;
        try {
            current.tick();
        } catch (Throwable t) {
            // A failing match is torn down rather than left half-ticked.
            BloodTower.LOGGER.error("[traque] tick failed, aborting the match", t);
            // The slot is emptied before cleanup, so a cleanup that throws still leaves no match
            // behind. Its error is swallowed so the tick handler never rethrows.
            var doomed = current;
            current = null;
            try {
                doomed.cleanup();
            } catch (Throwable ignored) {
            }
        }
    }

    @SubscribeEvent
    static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server-side players are passed to the match.
        if (current != null && event.getEntity() instanceof ServerPlayer sp) {
            current.onPlayerReconnect(sp);
        }
    }

    @SubscribeEvent
    static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (current != null && event.getEntity() instanceof ServerPlayer sp) {
            current.onPlayerDisconnect(sp);
        }
    }

    @SubscribeEvent
    static void onServerStopping(ServerStoppingEvent event) {
        if (current != null) {
            current.abort();
            current = null;
        }
        // Sandbox objects must not survive a shutdown.
        SandboxItems.clear();
    }

    /** @return the server of the current match, or null when there is none. */
    @Nullable
    public static MinecraftServer serverOf() {
        return current == null ? null : current.server();
    }
}
