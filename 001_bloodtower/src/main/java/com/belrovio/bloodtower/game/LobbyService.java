/*
 * Handles lobby and setup actions sent by clients, then resends lobby state to players in the home
 * area. `handle` finds the current game and applies one action from the payload. Each action
 * passes its own guards (a game exists, operator permission, lobby phase) or does nothing. Every
 * call, whatever the outcome, ends with `broadcastLobby`, which builds a separate
 * `LobbySyncPayload` per viewer through `buildFor`.
 */
package com.belrovio.bloodtower.game;

import com.belrovio.bloodtower.BloodTowerHome;
import com.belrovio.bloodtower.conclave.ConclaveSettings;
import com.belrovio.bloodtower.game.setup.CompositionData;
import com.belrovio.bloodtower.net.LobbyActionPayload;
import com.belrovio.bloodtower.net.LobbySyncPayload;
import com.belrovio.bloodtower.zone.ZoneData;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Applies lobby/setup actions on the server and pushes fresh state. Settings,
 * storyteller and composition can only be changed by operators while the game
 * is still in the lobby.
 */
public final class LobbyService {

    /**
     * Ordered cycles of allowed values stepped through by `next`: in seconds for the timers, a
     * count per day for investigations.
     */
    private static final int[] DAY_CHOICES = {120, 180, 240, 300, 420, 600};
    private static final int[] NOMINATION_CHOICES = {120, 180, 300, 420, 600};
    private static final int[] NIGHT_CHOICES = {20, 25, 35, 45, 60};
    private static final int[] PROWL_CHOICES = {30, 45, 60, 90, 120};
    private static final int[] INVESTIGATION_CHOICES = {1, 2, 3, 4};

    private LobbyService() {
    }

    /**
     * Guard checks send the sender their own error message, so a refused action needs no extra
     * reply here.
     */
    public static void handle(ServerPlayer sender, LobbyActionPayload payload) {
        Game game = GameManager.current();

        switch (payload.action()) {
            case CREATE -> {
                // Creation also requires that no game exists yet; if `GameManager.create` returns
                // null, nobody joins.
                if (game == null && requireOp(sender)) {
                    game = GameManager.create(sender);
                    if (game != null) {
                        game.join(sender);
                    }
                }
            }
            case JOIN -> {
                if (game != null) {
                    game.join(sender);
                }
            }
            case LEAVE -> {
                if (game != null) {
                    game.leave(sender);
                }
            }
            case START -> {
                // Any error `start` returns is shown to the sender only; a successful start sends
                // nothing here and relies on the broadcast below.
                if (game != null && isHost(game, sender)) {
                    Component error = game.start();
                    if (error != null) {
                        sender.sendSystemMessage(error);
                    }
                }
            }
            case CANCEL -> {
                if (game != null && isHost(game, sender)) {
                    game.abort();
                    // Clearing the local reference only affects this method; the broadcast below
                    // goes out regardless.
                    game = null;
                }
            }
            case STORYTELLER_OFF -> {
                if (game != null && canConfigure(game, sender)) {
                    game.setStoryteller(null);
                }
            }
            case STORYTELLER_ME -> {
                if (game != null && canConfigure(game, sender)) {
                    game.setStoryteller(sender);
                }
            }
            case SET_STORYTELLER -> {
                if (game != null && canConfigure(game, sender) && payload.arg().isPresent()) {
                    // The name is looked up among online players; an unknown or offline name is
                    // ignored without a message.
                    ServerPlayer target = sender.getServer().getPlayerList().getPlayerByName(payload.arg().get());
                    if (target != null) {
                        game.setStoryteller(target);
                    }
                }
            }
            case CYCLE_DAY_TIME -> {
                if (game != null && canConfigure(game, sender)) {
                    game.settings().dayDiscussionSeconds = next(DAY_CHOICES, game.settings().dayDiscussionSeconds);
                }
            }
            case CYCLE_NOMINATION_TIME -> {
                if (game != null && canConfigure(game, sender)) {
                    game.settings().nominationsSeconds = next(NOMINATION_CHOICES, game.settings().nominationsSeconds);
                }
            }
            case CYCLE_NIGHT_TIME -> {
                if (game != null && canConfigure(game, sender)) {
                    game.settings().nightActionSeconds = next(NIGHT_CHOICES, game.settings().nightActionSeconds);
                }
            }
            case TOGGLE_DEAD_TALK -> {
                if (game != null && canConfigure(game, sender)) {
                    game.settings().deadCanTalk = !game.settings().deadCanTalk;
                }
            }
            case TOGGLE_CONCLAVE -> {
                if (game != null && canConfigure(game, sender)) {
                    ConclaveSettings c = game.settings().conclave;
                    // 360 is not in `DAY_CHOICES`, so after this raise the next CYCLE_DAY_TIME
                    // finds no match and `next` returns 120.
                    c.enabled = !c.enabled;
                    // Enabling the conclave raises the day discussion time to at least 360 seconds.
                    if (c.enabled && game.settings().dayDiscussionSeconds < 360) {
                        game.settings().dayDiscussionSeconds = 360;
                    }
                }
            }
            case TOGGLE_PROWL -> {
                if (game != null && canConfigure(game, sender)) {
                    game.settings().conclave.nightProwl = !game.settings().conclave.nightProwl;
                }
            }
            case TOGGLE_INVESTIGATION -> {
                if (game != null && canConfigure(game, sender)) {
                    game.settings().conclave.investigation = !game.settings().conclave.investigation;
                }
            }
            case CYCLE_SCREAM -> {
                if (game != null && canConfigure(game, sender)) {
                    game.settings().conclave.scream = game.settings().conclave.nextScream();
                }
            }
            case CYCLE_PROWL_TIME -> {
                if (game != null && canConfigure(game, sender)) {
                    game.settings().conclave.prowlSeconds =
                            next(PROWL_CHOICES, game.settings().conclave.prowlSeconds);
                }
            }
            case CYCLE_INVESTIGATIONS -> {
                if (game != null && canConfigure(game, sender)) {
                    game.settings().conclave.investigationsPerDay =
                            next(INVESTIGATION_CHOICES, game.settings().conclave.investigationsPerDay);
                }
            }
            case COMP_TOGGLE -> {
                if (game != null && canConfigure(game, sender) && payload.arg().isPresent()) {
                    game.toggleComposition(payload.arg().get());
                }
            }
            case COMP_CLEAR -> {
                if (game != null && canConfigure(game, sender)) {
                    game.setComposition(List.of());
                }
            }
            case COMP_SAVE -> {
                if (game != null && canConfigure(game, sender) && payload.arg().isPresent()) {
                    // Trimmed so a name of only spaces counts as empty; `put` returning false is
                    // reported as a full shelf.
                    String name = payload.arg().get().trim();
                    var data = CompositionData.get(sender.getServer());
                    if (name.isEmpty()) {
                        sender.sendSystemMessage(Component.translatable("bloodtower.comp.no_name"));
                    } else if (!data.put(name, game.composition())) {
                        sender.sendSystemMessage(Component.translatable(
                                "bloodtower.comp.shelf_full", CompositionData.MAX_SAVED));
                    } else {
                        sender.sendSystemMessage(Component.translatable(
                                "bloodtower.comp.saved", name, game.composition().size()));
                    }
                }
            }
            case COMP_LOAD -> {
                if (game != null && canConfigure(game, sender) && payload.arg().isPresent()) {
                    // Unlike saving, the name is not trimmed, and an unknown name fails silently.
                    String name = payload.arg().get();
                    var data = CompositionData.get(sender.getServer());
                    if (data.has(name)) {
                        game.setComposition(data.get(name));
                        sender.sendSystemMessage(Component.translatable(
                                "bloodtower.comp.loaded", name, game.composition().size()));
                    }
                }
            }
            case COMP_DELETE -> {
                // Removal happens inside the condition and is only attempted after the game,
                // permission and argument checks pass, because `&&` stops early.
                if (game != null && canConfigure(game, sender) && payload.arg().isPresent()
                        && CompositionData.get(sender.getServer())
                        .remove(payload.arg().get())) {
                    sender.sendSystemMessage(Component.translatable("bloodtower.comp.deleted", payload.arg().get()));
                }
            }
        }

        // Runs for every action, including refused ones, so clients always get the current state
        // back.
        broadcastLobby(sender.getServer());
    }

    /**
     * The `game` argument is not used; "host" here means the same operator check as `requireOp`.
     */
    private static boolean isHost(Game game, ServerPlayer player) {
        return requireOp(player);
    }

    /**
     * Permission level 2 is the operator check; a refusal messages the player before returning
     * false.
     */
    private static boolean requireOp(ServerPlayer player) {
        if (!player.hasPermissions(2)) {
            player.sendSystemMessage(Component.translatable("bloodtower.error.op_only"));
            return false;
        }
        return true;
    }

    /**
     * The phase is checked first, so outside the lobby the player sees only `settings_locked`,
     * even without operator permission.
     */
    private static boolean canConfigure(Game game, ServerPlayer player) {
        if (game.phase() != GamePhase.LOBBY) {
            player.sendSystemMessage(Component.translatable("bloodtower.error.settings_locked"));
            return false;
        }
        return isHost(game, player);
    }

    /**
     * Returns the choice after the current one, wrapping at the end: with `DAY_CHOICES`, 180 gives
     * 240 and 600 gives 120; a value not in the array, such as 200, gives the first choice.
     */
    private static int next(int[] choices, int current) {
        for (int i = 0; i < choices.length; i++) {
            if (choices[i] == current) {
                return choices[(i + 1) % choices.length];
            }
        }
        return choices[0];
    }

    /**
     * Builds the view for one player; operator status and roster membership are taken from this
     * viewer, so payloads differ per player.
     */
    public static LobbySyncPayload buildFor(ServerPlayer viewer) {
        Game game = GameManager.current();
        ZoneData zones = ZoneData.get(viewer.getServer());
        boolean zonesReady = zones.townSquareCenter != null;
        // With no game, readiness is checked against 5 houses; otherwise against the roster size,
        // but at least 1 so an empty roster still asks for one.
        boolean housesReady = zones.hasHouses(game == null ? 5 : Math.max(1, game.lobbyRoster().size()));

        // The composition shelf and the live composition are only sent to operators.
        boolean maySeeComposition = viewer.hasPermissions(2);
        List<String> shelf = maySeeComposition
                ? CompositionData.get(viewer.getServer()).names()
                : List.of();

        // No game: a payload with fixed default settings and an empty player list, while zone
        // readiness and the shelf are still real.
        if (game == null) {
            return new LobbySyncPayload(false, List.of(), Optional.empty(), true, false,
                    zonesReady, 240, 300, 35, true,
                    false, true, true, 0, 45, 2, housesReady,
                    List.of(), shelf);
        }

        List<String> names = new ArrayList<>();
        for (UUID id : game.lobbyRoster()) {
            ServerPlayer sp = game.serverPlayer(id);
            names.add(sp == null ? "?" : sp.getGameProfile().getName());
        }
        // Once the game has left the lobby, the seated players in seat order replace the lobby
        // roster, using the names stored in their state.
        if (game.phase() != GamePhase.LOBBY) {
            names.clear();
            game.playersInSeatOrder().forEach(p -> names.add(p.name));
        }

        Optional<String> storyteller = Optional.empty();
        if (game.storytellerUuid() != null) {
            ServerPlayer st = game.serverPlayer(game.storytellerUuid());
            // A storyteller who is offline still shows as "?", so clients can tell one is set.
            storyteller = Optional.of(st == null ? "?" : st.getGameProfile().getName());
        }

        ConclaveSettings conclave = game.settings().conclave;
        // The scream setting is sent as its ordinal, so its enum order must match what the client
        // decodes.
        return new LobbySyncPayload(true, names, storyteller, viewer.hasPermissions(2),
                game.lobbyRoster().contains(viewer.getUUID()), zonesReady,
                game.settings().dayDiscussionSeconds, game.settings().nominationsSeconds,
                game.settings().nightActionSeconds, game.settings().deadCanTalk,
                conclave.enabled, conclave.nightProwl, conclave.investigation,
                conclave.scream.ordinal(), conclave.prowlSeconds, conclave.investigationsPerDay,
                housesReady,
                maySeeComposition ? game.composition() : List.of(), shelf);
    }

    /**
     * Each player gets a payload built for them, since operator fields and "joined" differ by
     * viewer.
     */
    public static void broadcastLobby(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (BloodTowerHome.contains(player)) { // Only players in the home area get lobby updates.
                PacketDistributor.sendToPlayer(player, buildFor(player));
            }
        }
    }

    /**
     * Unlike `broadcastLobby`, this sends without checking whether the player is in the home area.
     */
    public static void sendTo(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, buildFor(player));
    }
}
