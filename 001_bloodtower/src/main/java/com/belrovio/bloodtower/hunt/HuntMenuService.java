/*
 * Turns actions sent from the Traque panel into changes on the match held by HuntManager, then
 * pushes a fresh snapshot to each player inside the home. handle dispatches on the action string
 * and calls broadcast at its end for every action, including "open" and unknown ones, so the panel
 * refreshes either way. Host-only actions go through isHost, and the timer presets are cycled by
 * next. broadcast and sendTo both build a per-viewer HuntSyncPayload with buildFor.
 */
package com.belrovio.bloodtower.hunt;

import com.belrovio.bloodtower.BloodTowerHome;
import com.belrovio.bloodtower.economy.PlayerEconomy;
import com.belrovio.bloodtower.net.HuntActionPayload;
import com.belrovio.bloodtower.net.HuntSyncPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server side of the Traque panel: applies the panel's actions to the
 * current Hunt match and syncs the result back to the players.
 */
public final class HuntMenuService {

    private HuntMenuService() {
    }

    /**
     * The match is read once here, so after a successful "create" the local game stays null;
     * broadcast reads HuntManager.current() again and so still shows the new lobby.
     */
    public static void handle(ServerPlayer sender, HuntActionPayload payload) {
        HuntGame game = HuntManager.current();

        switch (payload.action()) {
            case "create" -> {
                // HuntManager.create returns null when The Clocktower is in game or a Paintball
                // match is in progress; an existing Traque match is already filtered out here,
                // without any message.
                if (game != null) break;
                if (HuntManager.create(sender) == null) {
                    // Refused: another game is running, so tell the player.
                    sender.sendSystemMessage(
                            Component.translatable("bloodtower.hunt.error.clocktower_running"));
                }
            }
            case "join" -> {
                // With no match, "join" does nothing; the message is sent only when join returns
                // false.
                if (game != null && !game.join(sender)) {
                    sender.sendSystemMessage(Component.translatable("bloodtower.hunt.error.in_progress"));
                }
            }
            case "leave" -> {
                if (game != null) game.leave(sender.getUUID());
            }
            case "start" -> {
                if (game != null && isHost(game, sender)) {
                    Component refusal = game.start();
                    if (refusal != null) sender.sendSystemMessage(refusal);
                }
            }
            case "cancel" -> {
                if (game != null && isHost(game, sender)) game.abort();
            }
            case "variant" -> {
                // Only while the lobby is open.
                if (game != null && isHost(game, sender) && game.phase() == HuntPhase.LOBBY) {
                    // byId ignores case and returns null for an unknown id, which leaves the
                    // variant unchanged.
                    var variant = HuntVariant.byId(payload.arg());
                    if (variant != null) game.setVariant(variant);
                }
            }
            case "buy" -> {
                if (game == null) break;
                HuntPlayer player = game.player(sender.getUUID());
                ShopItem item = ShopItem.byId(payload.arg());
                // The sender may not be in the match or the id may be unknown; either way nothing
                // is bought and no message is sent. A non-null result from buy is the refusal to
                // show.
                if (player == null || item == null) break;
                Component refusal = ShopService.buy(game, player, item);
                if (refusal != null) sender.sendSystemMessage(refusal);
            }
            case "cycle_hunt_seconds" -> {
                if (game != null && isHost(game, sender)) {
                    // For example, 300 becomes 420, and 600 wraps back to 120.
                    game.settings().huntSeconds = next(HUNT_CHOICES, game.settings().huntSeconds);
                }
            }
            case "cycle_hiding_seconds" -> {
                if (game != null && isHost(game, sender)) {
                    game.settings().hidingSeconds = next(HIDING_CHOICES, game.settings().hidingSeconds);
                }
            }
            case "arena_set" -> {
                // Ops only: centres the arena on the sender's position.
                if (sender.hasPermissions(2)) {
                    // Only the centre and dimension are moved; the radius keeps its stored value,
                    // which is copied into the running match's settings.
                    ArenaData arena = ArenaData.get(sender.getServer());
                    arena.center = sender.blockPosition();
                    arena.dimension = sender.level().dimension().location();
                    arena.setDirty();
                    if (game != null) game.settings().huntRadius = arena.radius;
                }
            }
            case "open" -> {
            }
            default -> {
            }
        }

        broadcast(sender.getServer());
    }

    /**
     * Any player with permission level 2 counts as host here, while buildFor's host flag checks
     * the host UUID only.
     */
    private static boolean isHost(HuntGame game, ServerPlayer player) {
        return player.getUUID().equals(game.host()) || player.hasPermissions(2);
    }

    // Hunt length presets, in seconds.
    private static final int[] HUNT_CHOICES = {120, 180, 240, 300, 420, 600};

    // Hiding window presets, in seconds.
    private static final int[] HIDING_CHOICES = {10, 15, 20, 30, 45};

    /** The value following {@code current} in {@code choices}, wrapping around. */
    private static int next(int[] choices, int current) {
        // Linear scan for the current value: 45 sits at index 4 of HIDING_CHOICES, and (4 + 1) % 5
        // = 0 gives 10.
        for (int i = 0; i < choices.length; i++) {
            if (choices[i] == current) return choices[(i + 1) % choices.length];
        }
        // A value absent from the presets restarts the cycle at the first entry.
        return choices[0];
    }

    /**
     * Builds the snapshot sent to a given viewer. Roles of every player are
     * included.
     */
    public static HuntSyncPayload buildFor(ServerPlayer viewer) {
        HuntGame game = HuntManager.current();
        ArenaData arena = ArenaData.get(viewer.getServer());
        // Without a match the snapshot reports a LOBBY phase, the classic variant, role -1 and the
        // defaults of a new HuntSettings, but the viewer's real points and the saved arena radius.
        if (game == null) {
            HuntSettings defaults = new HuntSettings();
            return new HuntSyncPayload(
                    false, HuntPhase.LOBBY.ordinal(), 0, HuntVariant.CLASSIC.id, false, false, -1,
                    PlayerEconomy.get(viewer.getServer()).points(viewer.getUUID()), 0,
                    ShopService.MAX_SLOTS,
                    List.of(), List.of(), List.of(),
                    arena.isConfigured(), (int) arena.radius,
                    defaults.huntSeconds, defaults.hidingSeconds, defaults.shopSeconds, defaults.minPlayers);
        }

        HuntPlayer you = game.player(viewer.getUUID());
        // ownedIds and ownedCharges are parallel lists in loadout order; both stay empty when the
        // viewer is not in the match.
        List<String> ownedIds = new ArrayList<>();
        List<Integer> ownedCharges = new ArrayList<>();
        if (you != null) {
            for (ShopItem item : you.loadout) {
                ownedIds.add(item.id);
                ownedCharges.add(you.chargesOf(item));
            }
        }

        List<HuntSyncPayload.Row> rows = new ArrayList<>();
        for (HuntPlayer player : game.players()) {
            // A row is marked online when the match can resolve its player to a connected
            // ServerPlayer.
            rows.add(new HuntSyncPayload.Row(
                    player.name, player.role.ordinal(), game.serverPlayer(player.uuid) != null));
        }

        HuntSettings cfg = game.settings();
        // The live arena radius is truncated by the int cast, so 37.8 blocks is sent as 37.
        return new HuntSyncPayload(
                true, game.phase().ordinal(), game.ticksLeft(), game.variant().id,
                you != null, viewer.getUUID().equals(game.host()),
                you == null ? -1 : you.role.ordinal(),
                PlayerEconomy.get(viewer.getServer()).points(viewer.getUUID()),
                you == null ? 0 : you.loadout.size(),
                ShopService.MAX_SLOTS, ownedIds, ownedCharges, rows,
                arena.isConfigured(), (int) game.arena().currentRadius(),
                cfg.huntSeconds, cfg.hidingSeconds, cfg.shopSeconds, cfg.minPlayers);
    }

    public static void broadcast(MinecraftServer server) {
        // Only players inside the home receive the sync.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (!BloodTowerHome.contains(player)) continue;
            PacketDistributor.sendToPlayer(player, buildFor(player));
        }
    }

    public static void sendTo(ServerPlayer player) {
        // Unlike broadcast, this sends even to a player outside the home.
        PacketDistributor.sendToPlayer(player, buildFor(player));
    }
}
