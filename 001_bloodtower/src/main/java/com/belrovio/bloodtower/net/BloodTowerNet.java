/*
 * Registers every custom network channel the mod uses when NeoForge fires the payload-handler
 * event, tying each server-to-client payload to a ClientPayloadHandler method and each
 * client-to-server payload to the game, lobby, menu or task service that acts on it. All channels
 * share protocol version "1". The Harpy and task channels use an optional registrar, and the rest
 * are required. Each handler defers its work with enqueueWork, so game and client state is changed
 * on the main thread rather than the network thread. Server-bound handlers act only when the
 * sender is a ServerPlayer, and the prompt and day-action handlers also need a running Game.
 */
package com.belrovio.bloodtower.net;

import com.belrovio.bloodtower.BloodTower;
import com.belrovio.bloodtower.client.net.ClientPayloadHandler;
import com.belrovio.bloodtower.game.Game;
import com.belrovio.bloodtower.game.GameManager;
import com.belrovio.bloodtower.game.LobbyService;
import com.belrovio.bloodtower.harpy.HarpyMenuService;
import com.belrovio.bloodtower.hunt.HuntMenuService;
import com.belrovio.bloodtower.paintball.PaintballMenuService;
import com.belrovio.bloodtower.task.TaskService;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Registers all of the mod's payload channels and their handlers in a single
 * place. Some channels are registered as optional.
 */
@EventBusSubscriber(modid = BloodTower.MODID)
public final class BloodTowerNet {

    /**
     * Never instantiated; the class only holds the static event listener.
     */
    private BloodTowerNet() {
    }

    @SubscribeEvent
    static void register(RegisterPayloadHandlersEvent event) {
        // Client and server compare this version string, so any change to a codec's byte layout
        // below needs a new version; otherwise both sides could connect and misread each other's
        // bytes.
        PayloadRegistrar registrar = event.registrar("1");
        // Channels registered through this registrar need not exist on the other side, so a
        // connection is not refused when the Harpy or task channels are missing there.
        PayloadRegistrar optional = registrar.optional();

        // Each client-bound handler only schedules its ClientPayloadHandler call with enqueueWork,
        // so the call runs on the client main thread, where screens and world state may be
        // changed.
        registrar.playToClient(
                PromptPayload.TYPE, PromptPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientPayloadHandler.handlePrompt(payload)));
        registrar.playToClient(
                ClosePromptPayload.TYPE, ClosePromptPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientPayloadHandler.handleClosePrompt(payload)));
        registrar.playToClient(
                GameStateSyncPayload.TYPE, GameStateSyncPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientPayloadHandler.handleGameState(payload)));
        registrar.playToClient(
                RoleRevealPayload.TYPE, RoleRevealPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientPayloadHandler.handleRoleReveal(payload)));
        registrar.playToClient(
                GrimoirePayload.TYPE, GrimoirePayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientPayloadHandler.handleGrimoire(payload)));
        registrar.playToClient(
                GameEndPayload.TYPE, GameEndPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientPayloadHandler.handleGameEnd(payload)));
        registrar.playToClient(
                OpenGuiPayload.TYPE, OpenGuiPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientPayloadHandler.handleOpenGui(payload)));
        registrar.playToClient(
                LobbySyncPayload.TYPE, LobbySyncPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientPayloadHandler.handleLobby(payload)));
        registrar.playToClient(
                HuntSyncPayload.TYPE, HuntSyncPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientPayloadHandler.handleHunt(payload)));
        // Optional channel: if the other side lacks it, Harpy sync packets are simply not
        // available, and the connection still goes ahead.
        optional.playToClient(
                HarpySyncPayload.TYPE, HarpySyncPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientPayloadHandler.handleHarpy(payload)));
        optional.playToClient(
                TaskOpenPayload.TYPE, TaskOpenPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientPayloadHandler.handleTaskOpen(payload)));
        registrar.playToClient(
                PaintballSyncPayload.TYPE, PaintballSyncPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientPayloadHandler.handlePaintball(payload)));

        // In server-bound handlers, context.player() is the sender, and every lookup happens
        // inside the queued work so it sees the server state at the moment the work runs.
        registrar.playToServer(
                PromptResponsePayload.TYPE, PromptResponsePayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    Game game = GameManager.current();
                    // With no running game the prompt answer is dropped silently, with no error
                    // sent back to the client.
                    if (game == null) return;
                    Player player = context.player();
                    // The instanceof pattern narrows the type for the service call and skips any
                    // sender that is not a ServerPlayer.
                    if (player instanceof ServerPlayer sp) {
                        // promptId and selected come straight from the client, and handleResponse
                        // gets them together with the player who answered.
                        game.prompts().handleResponse(sp, payload.promptId(), payload.selected());
                    }
                }));
        registrar.playToServer(
                DayActionPayload.TYPE, DayActionPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    Game game = GameManager.current();
                    if (game == null) return;
                    Player player = context.player();
                    if (player instanceof ServerPlayer sp) {
                        // The whole payload, with its action and target, goes to the current game.
                        game.handleDayAction(sp, payload);
                    }
                }));
        registrar.playToServer(
                LobbyActionPayload.TYPE, LobbyActionPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    // Lobby actions need no running game, so there is no GameManager check here.
                    Player player = context.player();
                    if (player instanceof ServerPlayer sp) LobbyService.handle(sp, payload);
                }));
        // Optional server-bound channel for the Harpy menu; its handler does not check for a
        // running game.
        optional.playToServer(
                HarpyActionPayload.TYPE, HarpyActionPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    Player player = context.player();
                    if (player instanceof ServerPlayer sp) HarpyMenuService.handle(sp, payload);
                }));
        registrar.playToServer(
                HuntActionPayload.TYPE, HuntActionPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    Player player = context.player();
                    if (player instanceof ServerPlayer sp) HuntMenuService.handle(sp, payload);
                }));
        optional.playToServer(
                TaskDonePayload.TYPE, TaskDonePayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    Player player = context.player();
                    if (player instanceof ServerPlayer sp) {
                        // The success flag picks the branch: true completes the task at the
                        // position the client sent, and false gives up without using a position.
                        if (payload.success()) TaskService.complete(sp, payload.pos());
                        else TaskService.giveUp(sp);
                    }
                }));
        registrar.playToServer(
                PaintballActionPayload.TYPE, PaintballActionPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    Player player = context.player();
                    // Paintball menu actions, like the lobby and hunt ones, go to their service
                    // with no game check.
                    if (player instanceof ServerPlayer sp) PaintballMenuService.handle(sp, payload);
                }));
    }
}
