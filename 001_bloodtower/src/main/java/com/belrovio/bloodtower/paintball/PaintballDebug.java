/*
 * Registers an operator-only debug subcommand tree and implements each leaf against the match
 * returned by PaintballManager.current(). Most handlers fetch that match, fail with a translation
 * key when none is running or the caller isn't a participant, change game or player state
 * directly, and echo the result to the caller in coloured chat. The status handler prints phase,
 * remaining time, territory counts and one line per participant. The self-test runs fixed checks
 * over the shop item table, phases, teams, the shared points store, a fresh grid and the arena,
 * and returns failure strings that the command relays to both chat and the log.
 */
package com.belrovio.bloodtower.paintball;

import com.belrovio.bloodtower.BloodTower;
import com.belrovio.bloodtower.BloodTowerItems;
import com.belrovio.bloodtower.economy.PlayerEconomy;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * {@code /paintball debug ...} — operator-only testing aids. A single
 * operator can drive a match alone and inspect its state.
 *
 * {@link #watch watch} toggles verbose logging, which is written to
 * {@code latest.log} under the {@code paintball} tag.
 */
public final class PaintballDebug {

    private PaintballDebug() {}

    /**
     * The permission-level-2 requirement sits on the debug node, so it covers every leaf beneath
     * it. Argument ranges bound all numeric input: timer 1–3600 seconds, life 0–999, paint radius
     * 1–20. The team name is a single word that setTeam later matches case-insensitively against
     * the enum.
     */
    static LiteralArgumentBuilder<CommandSourceStack> tree() {
        return Commands.literal("debug")
                .requires(src -> src.hasPermission(2))
                .then(Commands.literal("status").executes(PaintballDebug::status))
                // Self-check: validates the fixed pieces (item table, shared
                // data, grid, arena) and reports pass/fail to chat and the log.
                .then(Commands.literal("selftest").executes(PaintballDebug::selfTestCommand))
                .then(Commands.literal("solo").executes(PaintballDebug::solo))
                .then(Commands.literal("watch").executes(PaintballDebug::watch))
                .then(Commands.literal("skip").executes(PaintballDebug::skip))
                .then(Commands.literal("timer")
                        .then(Commands.argument("seconds", IntegerArgumentType.integer(1, 3600))
                                .executes(PaintballDebug::timer)))
                .then(Commands.literal("life")
                        .then(Commands.argument("value", IntegerArgumentType.integer(0, 999))
                                .executes(PaintballDebug::life)))
                .then(Commands.literal("paint")
                        .then(Commands.argument("radius", IntegerArgumentType.integer(1, 20))
                                .executes(PaintballDebug::paint)))
                .then(Commands.literal("team")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("team", StringArgumentType.word())
                                        .executes(PaintballDebug::setTeam))))
                .then(Commands.literal("give")
                        .then(Commands.argument("item", StringArgumentType.word())
                                .suggests(PaintballCommands.ITEMS)
                                .executes(PaintballDebug::give)));
    }

    /**
     * Wraps plain, untranslated text in a single colour; every reply in this class goes through
     * it.
     */
    private static Component line(String text, ChatFormatting color) {
        return Component.literal(text).withStyle(color);
    }

    // --- status ---------------------------------------------------------------

    private static int status(CommandContext<CommandSourceStack> ctx) {
        PaintballGame g = PaintballManager.current();
        CommandSourceStack src = ctx.getSource();
        // Even with no match running, the arena is reported, because it is loaded from server data
        // rather than from a game. Casting the radius to int truncates it, so 12.9 prints as r=12.
        if (g == null) {
            src.sendSuccess(() -> line("no paintball match running", ChatFormatting.GRAY), false);
            PaintballArenaData arena = PaintballArenaData.get(src.getServer());
            src.sendSuccess(() -> line("arena: " + (arena.isConfigured()
                    ? arena.center + " r=" + (int) arena.radius
                    : "unconfigured (world spawn, r=" + (int) arena.radius + ")"),
                    ChatFormatting.GRAY), false);
            return 1;
        }
        src.sendSuccess(() -> line("=== paintball ===", ChatFormatting.GOLD), false);
        // Remaining time is ticks divided by 20 with integer division, so 59 ticks shows as
        // left=2s.
        src.sendSuccess(() -> line("phase=" + g.phase() + " left=" + g.ticksLeft() / 20
                + "s finished=" + g.finished(), ChatFormatting.YELLOW), false);
        src.sendSuccess(() -> line("territory: red=" + g.grid().count(PaintballTeam.RED)
                + " blue=" + g.grid().count(PaintballTeam.BLUE)
                + " total=" + g.grid().totalPainted(), ChatFormatting.YELLOW), false);
        for (PaintballPlayer p : g.players()) {
            // A player counts as online only when the game can resolve a live ServerPlayer for the
            // stored UUID.
            boolean online = g.serverPlayer(p.uuid) != null;
            StringBuilder sb = new StringBuilder();
            sb.append(" ").append(p.name).append(" [").append(p.team).append("]");
            sb.append(online ? "" : " [OFFLINE]");
            // Dead players show their remaining respawn countdown in ticks instead of the word
            // alive.
            sb.append(p.alive ? " alive" : " respawning(" + p.respawnTicks + ")");
            sb.append(" life=").append(p.life).append("/").append(g.settings().maxLife);
            sb.append(" kills=").append(p.kills);
            if (p.shieldTicks > 0) sb.append(" shield=").append(p.shieldTicks);
            // An empty loadout prints "-". Otherwise each item prints as its id, "x", then its
            // remaining charges, followed by a trailing space, so two items give "load=aXbN cXdM "
            // style output before " pts=".
            sb.append(" load=").append(p.loadout.isEmpty() ? "-" : "");
            for (PaintballShopItem item : p.loadout) {
                sb.append(item.id).append("x").append(p.chargesOf(item)).append(" ");
            }
            sb.append(" pts=").append(PlayerEconomy.get(src.getServer()).points(p.uuid));
            // The chat supplier captures the finished string rather than the builder, which the
            // next loop pass would replace.
            final String out = sb.toString();
            src.sendSuccess(() -> line(out, ChatFormatting.GRAY), false);
        }
        return 1;
    }

    // --- testing aids ---------------------------------------------------------

    private static int solo(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Throws when the command source is not a player, such as the console. If no match exists,
        // one is created with the caller. A null result from create ends the command with the
        // other_running error.
        ServerPlayer sp = ctx.getSource().getPlayerOrException();
        PaintballGame g = PaintballManager.current();
        if (g == null) {
            g = PaintballManager.create(sp);
            if (g == null) return PaintballCommands.fail(ctx, "bloodtower.paintball.error.other_running");
        }
        // These settings are applied to whichever match is current, whether it was just created or
        // already running. The 500 points are added on every call, so repeated calls stack up.
        g.settings().minPlayers = 1;
        g.settings().verbose = true;
        PlayerEconomy.get(sp.getServer()).add(sp.getUUID(), 500);
        ctx.getSource().sendSuccess(() -> line(
                "solo mode: minPlayers=1, verbose on, +500 points. Now: /paintball start",
                ChatFormatting.GREEN), false);
        return 1;
    }

    private static int watch(CommandContext<CommandSourceStack> ctx) {
        PaintballGame g = PaintballManager.current();
        if (g == null) return PaintballCommands.fail(ctx, "bloodtower.paintball.error.none");
        // Flips the flag on the current match's settings only. A match created later starts from
        // its own settings.
        g.settings().verbose = !g.settings().verbose;
        final boolean on = g.settings().verbose;
        ctx.getSource().sendSuccess(() -> line(
                "verbose logging " + (on ? "ON" : "OFF")
                        + " — grep latest.log for [paintball]", ChatFormatting.GREEN), false);
        return 1;
    }

    private static int skip(CommandContext<CommandSourceStack> ctx) {
        PaintballGame g = PaintballManager.current();
        if (g == null) return PaintballCommands.fail(ctx, "bloodtower.paintball.error.none");
        // Only the remaining time is changed here. The phase named in the reply is read after this
        // call.
        g.debugSetTicksLeft(0);
        ctx.getSource().sendSuccess(() -> line("phase " + g.phase() + " cut short",
                ChatFormatting.GREEN), false);
        return 1;
    }

    private static int timer(CommandContext<CommandSourceStack> ctx) {
        PaintballGame g = PaintballManager.current();
        if (g == null) return PaintballCommands.fail(ctx, "bloodtower.paintball.error.none");
        int s = IntegerArgumentType.getInteger(ctx, "seconds");
        // Converts seconds to ticks at 20 per second. The 3600-second cap gives at most 72000
        // ticks, well inside int range.
        g.debugSetTicksLeft(s * 20);
        ctx.getSource().sendSuccess(() -> line("timer = " + s + "s", ChatFormatting.GREEN), false);
        return 1;
    }

    private static int life(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer sp = ctx.getSource().getPlayerOrException();
        PaintballGame g = PaintballManager.current();
        if (g == null) return PaintballCommands.fail(ctx, "bloodtower.paintball.error.none");
        PaintballPlayer p = g.player(sp.getUUID());
        if (p == null) return PaintballCommands.fail(ctx, "bloodtower.paintball.error.not_playing");
        // The value is assigned as given and not clamped to the match's maxLife. Zero is accepted,
        // and status would then show, for example, 999/maxLife.
        p.life = IntegerArgumentType.getInteger(ctx, "value");
        ctx.getSource().sendSuccess(() -> line("life = " + p.life, ChatFormatting.GREEN), false);
        return 1;
    }

    private static int paint(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer sp = ctx.getSource().getPlayerOrException();
        PaintballGame g = PaintballManager.current();
        if (g == null) return PaintballCommands.fail(ctx, "bloodtower.paintball.error.none");
        PaintballPlayer p = g.player(sp.getUUID());
        if (p == null) return PaintballCommands.fail(ctx, "bloodtower.paintball.error.not_playing");
        int radius = IntegerArgumentType.getInteger(ctx, "radius");
        // Paints around the caller's current position in their own team colour and credits the
        // cells to their UUID.
        g.grid().paint(p.team, sp.position(), radius, p.uuid);
        ctx.getSource().sendSuccess(() -> line("painted r=" + radius + " for " + p.team,
                ChatFormatting.GREEN), false);
        return 1;
    }

    private static int setTeam(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        PaintballGame g = PaintballManager.current();
        if (g == null) return PaintballCommands.fail(ctx, "bloodtower.paintball.error.none");
        // The target may be any online player, but only match participants are changed.
        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
        PaintballPlayer p = g.player(target.getUUID());
        if (p == null) return PaintballCommands.fail(ctx, "bloodtower.paintball.error.not_playing");
        // Upper-casing lets "red" or "Red" match the RED constant.
        final String wanted = StringArgumentType.getString(ctx, "team").toUpperCase();
        try {
            // Enum valueOf throws IllegalArgumentException for any name that isn't a constant, and
            // that case becomes the unknown_team error.
            p.team = PaintballTeam.valueOf(wanted);
        } catch (IllegalArgumentException e) {
            return PaintballCommands.fail(ctx, "bloodtower.paintball.error.unknown_team");
        }
        ctx.getSource().sendSuccess(() -> line(p.name + " -> " + p.team, ChatFormatting.GREEN), false);
        return 1;
    }

    private static int give(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer sp = ctx.getSource().getPlayerOrException();
        PaintballGame g = PaintballManager.current();
        if (g == null) return PaintballCommands.fail(ctx, "bloodtower.paintball.error.none");
        PaintballPlayer p = g.player(sp.getUUID());
        // The item is looked up before the participant check. Errors are still reported in order,
        // so a non-participant sees not_playing even when the id is also unknown.
        PaintballShopItem item = PaintballShopItem.byId(StringArgumentType.getString(ctx, "item"));
        if (p == null) return PaintballCommands.fail(ctx, "bloodtower.paintball.error.not_playing");
        if (item == null) return PaintballCommands.fail(ctx, "bloodtower.hunt.error.unknown_item");
        p.grant(item); // bypasses the item cap — this is testing
        // Called after grant so that the applied loadout includes the new item.
        g.applyLoadout(p);
        ctx.getSource().sendSuccess(() -> line("granted " + item.id
                + " (slot cap bypassed)", ChatFormatting.GREEN), false);
        return 1;
    }

    // --- self-test --------------------------------------------------------------

    private static int selfTestCommand(CommandContext<CommandSourceStack> ctx) {
        // Returns 1 when every check passes and 0 otherwise. Each failure is sent as its own chat
        // line and also logged at error level.
        List<String> failures = selfTest(ctx.getSource().getServer());
        if (failures.isEmpty()) {
            ctx.getSource().sendSuccess(() -> line("selftest: all checks passed",
                    ChatFormatting.GREEN), false);
            BloodTower.LOGGER.info("[paintball-test] all checks passed");
            return 1;
        }
        for (String f : failures) {
            ctx.getSource().sendFailure(line("selftest: " + f, ChatFormatting.RED));
            BloodTower.LOGGER.error("[paintball-test] {}", f);
        }
        return 0;
    }

    /**
     * Checks invariants that should hold whatever state the world is in and
     * returns a description of every failed check.
     */
    public static List<String> selfTest(MinecraftServer server) {
        List<String> failures = new ArrayList<>();

        // Ids already seen are kept so a repeated id is reported at its second occurrence. Each
        // shop item undergoes four checks: duplicate id, price, registered item, and byId
        // round-trip.
        List<String> ids = new ArrayList<>();
        for (PaintballShopItem item : PaintballShopItem.values()) {
            if (ids.contains(item.id)) failures.add("duplicate shop id: " + item.id);
            ids.add(item.id);
            if (item.price <= 0) failures.add(item.id + " has a non-positive price");
            if (!BloodTowerItems.PAINTBALL_GADGETS.containsKey(item))
                failures.add(item.id + " has no registered item");
            if (PaintballShopItem.byId(item.id) != item)
                failures.add(item.id + " does not round-trip through byId");
        }

        // In-game phase classification.
        if (PaintballPhase.LOBBY.inGame() || PaintballPhase.SHOP.inGame()
                || PaintballPhase.END.inGame())
            failures.add("a non-playing phase reports itself as in-game");
        if (!PaintballPhase.ROUND.inGame())
            failures.add("ROUND is not reported as in-game");

        // Team involution.
        if (PaintballTeam.RED.other() != PaintballTeam.BLUE
                || PaintballTeam.BLUE.other() != PaintballTeam.RED)
            failures.add("PaintballTeam.other() is not a correct involution");

        // Shared points round-trip; the probe account is reset afterwards.
        PlayerEconomy data = PlayerEconomy.get(server);
        // A name-based UUID from a fixed string gives the same probe account on every run, so the
        // test never touches a real player's balance.
        UUID probe = UUID.nameUUIDFromBytes("bloodtower-paintball-selftest".getBytes());
        // Zeroing first keeps a leftover balance from skewing the expected 30. The reset
        // afterwards leaves the account at zero.
        data.set(probe, 0);
        data.add(probe, 30);
        if (data.points(probe) != 30)
            failures.add("shared economy did not round-trip (got " + data.points(probe) + ", wanted 30)");
        data.set(probe, 0);

        // Grid records a paint at its centre, counts it, and wipes cleanly.
        PaintballGrid grid = new PaintballGrid();
        // Paints radius 2 around x=0, z=0 with no owning player. The check that follows reads the
        // cell at those same x and z.
        grid.paint(PaintballTeam.RED, new Vec3(0, 64, 0), 2, null);
        if (grid.ownerAt(0, 0) != PaintballTeam.RED)
            failures.add("grid did not record a paint at its own centre");
        if (grid.count(PaintballTeam.RED) <= 0)
            failures.add("grid.count() found nothing after a paint");
        grid.clear();
        if (grid.totalPainted() != 0)
            failures.add("grid.clear() left cells behind");

        // Arena resolves to a usable centre and separated spawns.
        PaintballArenaData arena = PaintballArenaData.get(server);
        if (arena.centerVec(server) == null)
            failures.add("arena centre resolved to null");
        Vec3 redSpawn = arena.spawnFor(server, PaintballTeam.RED);
        Vec3 blueSpawn = arena.spawnFor(server, PaintballTeam.BLUE);
        // Spawns closer than one block apart are treated as the same point.
        if (redSpawn.distanceTo(blueSpawn) < 1.0)
            failures.add("red and blue spawns coincide");

        // The reported count is fixed rather than counted: four per shop item plus nine others
        // (two phase, one team, one economy, three grid, two arena). For example, five shop items
        // log 29 checks.
        BloodTower.LOGGER.info("[paintball-test] {} checks run, {} failures",
                PaintballShopItem.values().length * 4 + 9, failures.size());
        return failures;
    }
}
