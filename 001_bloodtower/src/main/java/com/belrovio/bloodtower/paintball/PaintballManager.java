/*
 * Holds at most one paintball match in a static field and routes server events to it. create
 * refuses when a match already exists, when the clocktower game's phase reports inGame, or while a
 * hunt is in progress; otherwise it builds a PaintballGame with the creator as host. Each
 * post-tick drives the match, and a tick that throws drops the match and attempts cleanup. Logins
 * and logouts are forwarded while a match exists, and server stop aborts and clears it.
 */
package com.belrovio.bloodtower.paintball;

import com.belrovio.bloodtower.BloodTower;
import com.belrovio.bloodtower.game.Game;
import com.belrovio.bloodtower.game.GameManager;
import com.belrovio.bloodtower.hunt.HuntManager;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Owns the single optional paintball match, server side: event bus wiring
 * and one match at a time.
 */
@EventBusSubscriber(modid = "bloodtower")
public final class PaintballManager {

    private PaintballManager() {}

    /**
     * Null when no match exists; set only by create and cleared by clear, a failing tick or server
     * stop.
     */
    @Nullable
    private static PaintballGame current;

    @Nullable
    public static PaintballGame current() {
        return current;
    }

    /** A match exists and has left the lobby. */
    public static boolean inProgress() {
        // A match that was created but not yet started is still in LOBBY, so it does not count as
        // in progress.
        return current != null && current.phase() != PaintballPhase.LOBBY;
    }

    /**
     * Creates the live match with {@code creator} as host.  Refused while a
     * match already exists, a clocktower game is in play or a hunt is in
     * progress.
     */
    @Nullable
    public static PaintballGame create(ServerPlayer creator) {
        if (current != null) return null;
        Game clocktower = GameManager.current();
        if (clocktower != null && clocktower.phase().inGame()) return null;
        if (HuntManager.inProgress()) return null;
        current = new PaintballGame(creator.getServer(), creator);
        return current;
    }

    public static void clear(PaintballGame game) {
        // Compared by identity, so a stale game calling clear after a newer match was created
        // leaves the newer one in place.
        if (current == game) current = null;
    }

    @SubscribeEvent
    static void onServerTick(ServerTickEvent.Post event) {
        if (current == null) return;
        try {
            current.tick();
        } catch (Throwable t) {
            BloodTower.LOGGER.error("[paintball] tick failed, aborting the match", t);
            // The field is cleared before cleanup, so later ticks never retry a broken match even
            // if cleanup itself throws; that second failure is swallowed.
            PaintballGame doomed = current;
            current = null;
            try {
                doomed.cleanup();
            } catch (Throwable ignored) {}
        }
    }

    @SubscribeEvent
    static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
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
            // Abort runs before the field is dropped, so the match can still act on its players
            // while the server stops.
            current.abort();
            current = null;
        }
    }
}
