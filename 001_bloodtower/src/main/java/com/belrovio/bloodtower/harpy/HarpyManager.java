package com.belrovio.bloodtower.harpy;

import com.belrovio.bloodtower.game.GameManager;
import com.belrovio.bloodtower.hunt.HuntManager;
import com.belrovio.bloodtower.paintball.PaintballManager;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Holder for the one Harpy game the server can host.
 */
@EventBusSubscriber(modid = "bloodtower")
public final class HarpyManager {

    @Nullable
    private static HarpyGame current;

    private HarpyManager() {}

    @Nullable
    public static HarpyGame current() {
        return current;
    }

    /** Whether a Harpy game exists and is in progress. */
    public static boolean inProgress() {
        return current != null && current.inProgress();
    }

    /** Opens a lobby; null if a Harpy game is already live, or another game type holds its slot. */
    @Nullable
    public static HarpyGame create(ServerPlayer creator) {
        // Game types share one slot. A general game, Hunt or Paintball in progress blocks a new
        // lobby.
        if (current != null || GameManager.current() != null || HuntManager.inProgress()
                || PaintballManager.inProgress()) return null;
        current = new HarpyGame(creator.getServer(), creator.getUUID(), creator.getGameProfile().getName());
        // Swept once per new lobby.
        HarpyGame.sweep(creator.serverLevel());
        return current;
    }

    /** Removes the current session only if it is {@code game} (a stale reference is a no-op). */
    public static void clear(HarpyGame game) {
        // Identity check, so a finished game clearing itself late can't remove a newer one.
        if (current == game) current = null;
    }

    @SubscribeEvent
    static void onServerTick(ServerTickEvent.Post event) {
        if (current != null) current.tick();
    }

    @SubscribeEvent
    static void onServerStopping(ServerStoppingEvent event) {
        if (current != null) {
            // abort runs while the game is still current. The reference is dropped afterwards
            // regardless.
            current.abort();
            current = null;
        }
    }
}
