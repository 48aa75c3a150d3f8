/*
 * Keeps the server's single active Game in a static field and connects it to server events: each
 * post-tick advances it, chat from muted players is cancelled, logins reach it as reconnects, and
 * server stop aborts and drops it. The same hooks push lobby state and welcome messages, and a
 * bell right-click opens the lobby screen when no game is being played. Besides server stop, only
 * create, createSimulated and clear change the field.
 */
package com.belrovio.bloodtower.game;

import com.belrovio.bloodtower.BloodTower;
import com.belrovio.bloodtower.BloodTowerHome;
import com.belrovio.bloodtower.hunt.HuntManager;
import com.belrovio.bloodtower.net.OpenGuiPayload;
import com.belrovio.bloodtower.paintball.PaintballManager;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.BellBlock;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Holds at most one active {@link Game}, drives it from the server tick, and routes the
 * handful of game events (chat mute, reconnects, bell ringing) to it.
 */
@EventBusSubscriber(modid = BloodTower.MODID)
public final class GameManager {
    @Nullable
    private static Game current;

    private GameManager() {
    }

    @Nullable
    public static Game current() {
        return current;
    }

    @Nullable
    public static Game create(ServerPlayer creator) {
        // A normal game is refused while a game, a hunt or a paintball round runs, returning null
        // so callers must handle the refusal; createSimulated checks only for an existing game.
        if (current != null || HuntManager.inProgress()
                || PaintballManager.inProgress()) {
            return null;
        }
        current = new Game(creator.getServer(), creator);
        return current;
    }

    @Nullable
    public static Game createSimulated(MinecraftServer server, int playerCount) {
        if (current != null) {
            return null;
        }
        current = Game.simulated(server, playerCount);
        return current;
    }

    public static void clear(Game game) {
        // Clearing only when the given game is still current keeps a stale Game reference from
        // removing a newer game.
        if (current == game) {
            current = null;
        }
    }

    // ---- Event hooks ----

    @SubscribeEvent
    static void onServerTick(ServerTickEvent.Post event) {
        if (current != null) {
            current.tick();
        }
    }

    @SubscribeEvent
    static void onChat(ServerChatEvent event) {
        if (current != null && current.isMuted(event.getPlayer().getUUID())) {
            event.setCanceled(true);
            // The message is cancelled for everyone and only the sender is told why.
            event.getPlayer().sendSystemMessage(Component.translatable("bloodtower.chat.muted"));
        }
    }

    @SubscribeEvent
    static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            if (current != null) {
                // Reconnects reach a running game first, and lobby state is then sent to every
                // joining player whether or not a game exists.
                current.onPlayerReconnect(sp);
            }
            LobbyService.sendTo(sp);
            if (BloodTowerHome.contains(sp)) {
                sp.sendSystemMessage(
                        Component.translatable("bloodtower.welcome"));
            }
        }
    }

    @SubscribeEvent
    static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // The welcome fires only while the home is hosted and only on entering the home level from
        // a different level, not on moves that start there.
        if (event.getEntity() instanceof ServerPlayer sp
                && BloodTowerHome.isHosted() && BloodTowerHome.contains(sp)
                && sp.server.getLevel(event.getFrom()) != BloodTowerHome.level(sp.server)
                && sp.serverLevel() == BloodTowerHome.level(sp.server)) {
            sp.sendSystemMessage(
                    Component.translatable("bloodtower.welcome"));
        }
    }

    /** Ringing a bell while no game is running opens the lobby screen. */
    @SubscribeEvent
    static void onBellRing(PlayerInteractEvent.RightClickBlock event) {
        // RightClickBlock fires on both logical sides, so the client copy is ignored and only
        // server players continue.
        if (event.getLevel().isClientSide()
                || !(event.getEntity() instanceof ServerPlayer sp)) {
            return;
        }
        // Bells stay usable in the LOBBY and END phases or with no game at all.
        if (current != null && current.phase().inGame()) {
            return;
        }
        if (!(event.getLevel().getBlockState(event.getPos()).getBlock()
                instanceof BellBlock)) {
            return;
        }
        // Lobby state is sent before the payload that opens the lobby screen, and the bell sound
        // plays to the ringer alone at volume 0.7 and pitch 1.2.
        LobbyService.sendTo(sp);
        PacketDistributor.sendToPlayer(sp,
                new OpenGuiPayload("lobby"));
        sp.playNotifySound(SoundEvents.BELL_BLOCK,
                SoundSource.BLOCKS, 0.7f, 1.2f);
    }

    @SubscribeEvent
    static void onServerStopping(ServerStoppingEvent event) {
        if (current != null) {
            current.abort();
            current = null;
        }
    }
}
