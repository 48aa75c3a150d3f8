/*
 * Applies each HarpyActionPayload sent by a client to the current game, then rebuilds and sends a
 * HarpySyncPayload to every online player for whom BloodTowerHome.contains holds. Every action,
 * even an ignored or refused one, ends in this full resync. Snapshots are built per viewer, so
 * each player receives only their own role, credits, gadget charges and blade state. CREATE, START
 * and CANCEL need permission level 2, while JOIN, LEAVE and BUY only need a game to exist.
 */
package com.belrovio.bloodtower.harpy;

import com.belrovio.bloodtower.BloodTowerHome;
import com.belrovio.bloodtower.net.HarpyActionPayload;
import com.belrovio.bloodtower.net.HarpySyncPayload;
import com.belrovio.bloodtower.task.TaskService;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/** Applies Harpy menu actions server-side and pushes synced state back to viewers. */
public final class HarpyMenuService {

    private HarpyMenuService() {}

    public static void handle(ServerPlayer sender, HarpyActionPayload payload) {
        HarpyGame game = HarpyManager.current();
        switch (payload.action()) {
            case CREATE -> {
                if (game == null && sender.hasPermissions(2)) {
                    // create can still return null when another game type holds the slot, and then
                    // nobody joins.
                    HarpyGame created = HarpyManager.create(sender);
                    // The creator joins their own lobby at once.
                    if (created != null) created.join(sender);
                }
            }
            case JOIN -> { if (game != null) game.join(sender); }
            case LEAVE -> { if (game != null) game.leave(sender); }
            case START -> {
                if (game != null && sender.hasPermissions(2)) {
                    Component error = game.start();
                    if (error != null) sender.sendSystemMessage(error);
                }
            }
            case CANCEL -> { if (game != null && sender.hasPermissions(2)) game.abort(); }
            case BUY -> {
                // The arg carries the shop item id. An unknown id or a non-participant is ignored
                // silently, while refusals from HarpyShopService are sent back to the sender.
                if (game != null && payload.arg().isPresent()) {
                    HarpyPlayer p = game.player(sender.getUUID());
                    HarpyShopItem item = HarpyShopItem.byId(payload.arg().get());
                    if (p != null && item != null) {
                        Component refused = HarpyShopService.buy(game, p, item);
                        if (refused != null) sender.sendSystemMessage(refused);
                    }
                }
            }
            default -> {}
        }
        broadcast(sender.getServer());
    }

    /** Snapshot for one viewer, filled with that player's own role/alive/money. */
    public static HarpySyncPayload buildFor(ServerPlayer viewer) {
        HarpyGame game = HarpyManager.current();
        boolean arenaReady = HarpyArenaData.get(viewer.getServer()).isConfigured();
        if (game == null) {
            // With no game this is a placeholder snapshot: role -1, mood 100, empty lists, and
            // only arenaReady carries a real value.
            return new HarpySyncPayload(false, 0, 0, false, -1, false, 0, 0, 0, 0, 0,
                    List.of(), List.of(), false, false, 100, false, 0, arenaReady);
        }
        HarpyPlayer p = game.player(viewer.getUUID());
        List<String> ids = new ArrayList<>();
        List<Integer> charges = new ArrayList<>();
        // ids and charges are parallel lists filled in EnumMap order, which is enum declaration
        // order, so index i of each list belongs to the same gadget.
        if (p != null) p.owned.forEach((item, left) -> { ids.add(item.id); charges.add(left); });
        // Time is sent in ticks as secondsLeft × 20, so 30 seconds becomes 600. The fourth flag is
        // true for participants and, during LOBBY, for every viewer; the role is -1 for
        // non-participants.
        return new HarpySyncPayload(true,
                game.phase().ordinal(), game.secondsLeft() * 20,
                p != null || game.phase() == HarpyGame.Phase.LOBBY, p == null ? -1 : p.role.ordinal(),
                p != null && p.alive, (int) game.aliveInnocents(), game.players().size(),
                p == null ? 0 : p.credits, 0, 0, ids, charges,
                p != null && p.bladeReady, p != null && p.bulletSpent,
                p == null ? 100 : (int) p.mood, p != null && TaskService.isWorking(viewer.getUUID()),
                game.roster().size(), arenaReady);
    }

    public static void broadcast(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (!BloodTowerHome.contains(player)) continue;
            sendTo(player);
        }
    }

    public static void sendTo(ServerPlayer player) {
        // A failed send is swallowed, so one player's failure does not stop the broadcast loop.
        try { PacketDistributor.sendToPlayer(player, buildFor(player)); }
        catch (Exception ignored) {}
    }
}
