/*
 * Applies one menu button press from a client to the current match, then pushes a snapshot to
 * every online player inside the home. A press that does not apply (no match, sender not the host,
 * unknown action, unknown item) changes nothing but still triggers the broadcast, so the sender's
 * menu refreshes. buildFor builds each viewer's own payload, with their roster entry, loadout and
 * points.
 */
package com.belrovio.bloodtower.paintball;

import com.belrovio.bloodtower.BloodTowerHome;
import com.belrovio.bloodtower.economy.PlayerEconomy;
import com.belrovio.bloodtower.net.PaintballActionPayload;
import com.belrovio.bloodtower.net.PaintballSyncPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Turns the paintball menu's buttons into state changes and snapshots, so
 * every action has one place it happens.
 */
public final class PaintballMenuService {

    private PaintballMenuService() {}

    /** Dispatches one button press, then broadcasts a fresh snapshot. */
    public static void handle(ServerPlayer sender, PaintballActionPayload payload) {
        PaintballGame game = PaintballManager.current();
        switch (payload.action()) {
            // Nothing changes here; the broadcast at the end carries the answer.
            case "open" -> { /* the snapshot is the answer */ }
            case "create" -> {
                // When a match already exists the press is ignored without a message; otherwise a
                // null from create means a clocktower game or hunt is running.
                if (game == null && PaintballManager.create(sender) == null) {
                    sender.sendSystemMessage(Component.translatable(
                            "bloodtower.paintball.error.other_running"));
                }
            }
            case "join" -> {
                // With no match the press is ignored; a refused join is reported as a match in
                // progress.
                if (game != null && !game.join(sender)) {
                    sender.sendSystemMessage(Component.translatable(
                            "bloodtower.paintball.error.in_progress"));
                }
            }
            case "leave" -> {
                if (game != null) game.leave(sender.getUUID());
            }
            case "start" -> {
                // start returns an error component to show, or null when the match started.
                if (game != null && isHost(game, sender)) {
                    Component error = game.start();
                    if (error != null) sender.sendSystemMessage(error);
                }
            }
            case "cancel" -> {
                if (game != null && isHost(game, sender)) game.abort();
            }
            case "buy" -> {
                if (game != null) {
                    PaintballPlayer p = game.player(sender.getUUID());
                    // byId ignores case and yields null for an unknown arg; an unknown item or a
                    // sender not on the roster is ignored silently.
                    PaintballShopItem item = PaintballShopItem.byId(payload.arg());
                    if (p != null && item != null) {
                        Component refusal = PaintballShopService.buy(game, p, item);
                        if (refusal != null) sender.sendSystemMessage(refusal);
                    }
                }
            }
            case "arena_set" -> {
                // Needs permission level 2; the sender's block position and dimension become the
                // arena, and setDirty marks the data to be saved.
                if (sender.hasPermissions(2)) {
                    PaintballArenaData data = PaintballArenaData.get(sender.getServer());
                    data.center = sender.blockPosition();
                    data.dimension = sender.level().dimension().location();
                    data.setDirty();
                }
            }
            default -> {}
        }
        // Runs after every action, including refused or ignored ones, so all viewers see the same
        // state.
        broadcast(sender.getServer());
    }

    /** The host or an operator. */
    private static boolean isHost(PaintballGame game, ServerPlayer player) {
        // Permission level 2 lets operators act as host even in someone else's match.
        return player.getUUID().equals(game.host()) || player.hasPermissions(2);
    }

    /** Builds {@code viewer}'s private image of the match (or of nothing). */
    public static PaintballSyncPayload buildFor(ServerPlayer viewer) {
        PaintballGame game = PaintballManager.current();
        // Arena data is read even without a match, so the client can still show whether an arena
        // is set and its radius.
        PaintballArenaData arena = PaintballArenaData.get(viewer.getServer());
        if (game == null) {
            // With no match: not joined, team -1, 0 of MAX_SLOTS slots and empty lists.
            return new PaintballSyncPayload(false, PaintballPhase.LOBBY.ordinal(),
                    0, false, false, -1, 0, 0,
                    PlayerEconomy.get(viewer.getServer()).points(viewer.getUUID()),
                    0, PaintballShopService.MAX_SLOTS,
                    List.of(), List.of(), List.of(),
                    arena.isConfigured(), (int) arena.radius);
        }
        PaintballPlayer you = game.player(viewer.getUUID());
        List<String> ownedIds = new ArrayList<>();
        List<Integer> ownedCharges = new ArrayList<>();
        // A viewer who is not on the roster gets empty owned lists, team -1 and zero used slots.
        if (you != null) {
            // Ids and charges are paired by index in purchase order: a loadout of GRENADE then
            // SNIPER, with one grenade used, gives ids [grenade, sniper] and charges [1, 3].
            for (PaintballShopItem item : you.loadout) {
                ownedIds.add(item.id);
                ownedCharges.add(you.chargesOf(item));
            }
        }
        List<PaintballSyncPayload.Row> rows = new ArrayList<>();
        for (PaintballPlayer p : game.players()) {
            // The online flag is whether serverPlayer resolves the roster entry's uuid right now.
            rows.add(new PaintballSyncPayload.Row(p.name, p.team.ordinal(),
                    game.serverPlayer(p.uuid) != null));
        }
        // Phase and team go out as ordinals, so the client must read them in the same enum order.
        return new PaintballSyncPayload(true, game.phase().ordinal(),
                game.ticksLeft(), you != null,
                viewer.getUUID().equals(game.host()),
                you == null ? -1 : you.team.ordinal(),
                game.grid().count(PaintballTeam.RED),
                game.grid().count(PaintballTeam.BLUE),
                PlayerEconomy.get(viewer.getServer()).points(viewer.getUUID()),
                you == null ? 0 : you.loadout.size(), PaintballShopService.MAX_SLOTS,
                ownedIds, ownedCharges, rows,
                arena.isConfigured(), (int) arena.radius);
    }

    /** Pushes a fresh snapshot to every online player inside the home. */
    public static void broadcast(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Players outside the home get no snapshot, even if they are on the roster.
            if (!BloodTowerHome.contains(player)) continue;
            PacketDistributor.sendToPlayer(player, buildFor(player));
        }
    }

    /** Sends one snapshot to one player. */
    public static void sendTo(ServerPlayer player) {
        // Unlike broadcast, this sends to the given player whether or not they are inside the
        // home.
        PacketDistributor.sendToPlayer(player, buildFor(player));
    }
}
