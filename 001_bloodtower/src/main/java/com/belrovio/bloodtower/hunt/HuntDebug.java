/*
 * Registers and runs the operator-only debug subcommands of the hunt command. Nearly every handler
 * follows one shape: fetch the current HuntGame from HuntManager, fail with a translation key when
 * none is running, change its settings, timer, arena, items, beacons or players directly, then
 * echo a coloured chat line built by line. The points command works on the persistent
 * PlayerEconomy, so it acts even with no hunt running. selfTest is public and needs no match. It
 * checks invariants across the shop catalogue, the variants, the phases, the economy, the saved
 * arena and the default settings.
 */
package com.belrovio.bloodtower.hunt;

import com.belrovio.bloodtower.BloodTower;
import com.belrovio.bloodtower.BloodTowerItems;
import com.belrovio.bloodtower.economy.PlayerEconomy;
import com.mojang.brigadier.arguments.DoubleArgumentType;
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
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.Vec3;

/**
 * /traque debug … — developer-side helpers: fast-forward phases, grant loadouts without points, reveal
 * everyone, resize the arena, spawn dummy items. All require permission level 2.
 */
public final class HuntDebug {

    /**
     * Private constructor: the class only holds static command handlers and is never instantiated.
     */
    private HuntDebug() {
    }

    /**
     * Builds the debug subtree. The permission check sits on the debug node itself, so every child
     * inherits level 2. Brigadier enforces the argument bounds before a handler runs: dummy count
     * 1–30, fade tier 0–3, points 0–100000, timer 1–3600 seconds, radius 3–500. The points branch
     * runs with or without a player argument, and passes either null or the argument's name to
     * tell points whose balance to set.
     */
    static LiteralArgumentBuilder<CommandSourceStack> tree() {
        return Commands.literal("debug")
                .requires(s -> s.hasPermission(2))
                .then(Commands.literal("status").executes(HuntDebug::status))
                .then(Commands.literal("selftest").executes(HuntDebug::selfTestCommand))
                .then(Commands.literal("solo").executes(HuntDebug::solo))
                .then(Commands.literal("watch").executes(HuntDebug::watch))
                .then(Commands.literal("reveal").executes(HuntDebug::reveal))
                .then(Commands.literal("skip").executes(HuntDebug::skip))
                .then(Commands.literal("beacons")
                        .executes(HuntDebug::beaconsReveal)
                        .then(Commands.literal("complete").executes(HuntDebug::beaconsComplete)))
                .then(Commands.literal("dummy")
                        .then(Commands.argument("count", IntegerArgumentType.integer(1, 30)).executes(HuntDebug::dummy)))
                .then(Commands.literal("fade")
                        .then(Commands.argument("tier", IntegerArgumentType.integer(0, 3)).executes(HuntDebug::fade)))
                .then(Commands.literal("give")
                        .then(Commands.argument("item", StringArgumentType.word())
                                .suggests(HuntCommands.ITEMS)
                                .executes(HuntDebug::give)))
                .then(Commands.literal("points")
                        .then(Commands.argument("value", IntegerArgumentType.integer(0, 100_000))
                                .executes(c -> points(c, null))
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(c -> points(c, "player")))))
                .then(Commands.literal("timer")
                        .then(Commands.argument("seconds", IntegerArgumentType.integer(1, 3600)).executes(HuntDebug::timer)))
                .then(Commands.literal("radius")
                        .then(Commands.argument("value", DoubleArgumentType.doubleArg(3, 500)).executes(HuntDebug::radius)))
                .then(Commands.literal("role")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("role", StringArgumentType.word())
                                        .suggests((c, b) -> SharedSuggestionProvider.suggest(
                                                new String[]{"seeker", "hider", "traitor", "spectator"}, b))
                                        .executes(HuntDebug::role))));
    }

    /**
     * Prints a multi-line snapshot of the running match. With no match, it prints the saved arena
     * instead, so setup can be checked before starting.
     */
    private static int status(CommandContext<CommandSourceStack> ctx) {
        HuntGame g = HuntManager.current();
        CommandSourceStack src = ctx.getSource();
        if (g == null) {
            src.sendSuccess(() -> line("no hunt running", ChatFormatting.GRAY), false);
            ArenaData a = ArenaData.get(src.getServer());
            // A configured arena shows its centre, radius and dimension, and otherwise the line
            // labels the world spawn as centre. The radius is cast to int, so 40.9 prints as 40.
            src.sendSuccess(() -> line("arena: " + (a.isConfigured()
                    ? a.center + " r=" + (int) a.radius + " in " + a.dimension
                    : "unconfigured (world spawn, r=" + (int) a.radius + ")"), ChatFormatting.GRAY), false);
            return 1;
        }
        HuntSettings s = g.settings();
        src.sendSuccess(() -> line("=== traque ===", ChatFormatting.GOLD), false);
        // ticksLeft is in ticks, and dividing by 20 gives whole seconds at 20 ticks per second,
        // truncated: 399 ticks shows as 19s.
        src.sendSuccess(() -> line("phase=" + g.phase() + " left=" + g.ticksLeft() / 20 + "s"
                + " variant=" + g.variant().id
                + " finished=" + g.finished(), ChatFormatting.YELLOW), false);
        // The current radius keeps one decimal while the configured maximum and minimum are cast
        // to int, so a shrinking arena reads like 37.5/40.
        src.sendSuccess(() -> line("arena: r=" + String.format("%.1f", g.arena().currentRadius()) + "/" + (int) s.huntRadius
                + " min=" + (int) s.minRadius
                + " shrink=" + g.variant().shrinksArena()
                + " centre=" + fmt(g.arena().center()), ChatFormatting.YELLOW), false);
        src.sendSuccess(() -> line("world: " + g.items().summary()
                + " beacons=" + g.beacons().summary()
                + " entities=" + g.tracked().size(), ChatFormatting.YELLOW), false);
        src.sendSuccess(() -> line("counts: players=" + g.players().size()
                + " seekers=" + g.seekers().size()
                + " hiders=" + g.hiders().size()
                + " verbose=" + s.verbose, ChatFormatting.YELLOW), false);
        // Prints one line per registered HuntPlayer, including those with no ServerPlayer. These
        // are tagged OFFLINE rather than skipped.
        for (HuntPlayer p : g.players()) {
            boolean online = g.serverPlayer(p.uuid) != null;
            StringBuilder sb = new StringBuilder();
            sb.append(" ").append(p.name).append(" ").append(p.role).append(online ? "" : " [OFFLINE]");
            sb.append(" fade=").append(p.fadeTier).append("(").append(p.stillTicks / 20).append("s)");
            sb.append(" kills=").append(p.kills);
            sb.append(" surv=").append(p.survivedTicks / 20).append("s");
            // Cooldown, immunity, cloak and kryptonite counters appear only while above zero and
            // are printed raw, without the /20 conversion used for fade and survival.
            if (p.knifeCooldown > 0) {
                sb.append(" cd=").append(p.knifeCooldown);
            }
            if (p.immuneTicks > 0) {
                sb.append(" imm=").append(p.immuneTicks);
            }
            if (p.cloakTicks > 0) {
                sb.append(" cloak=").append(p.cloakTicks);
            }
            if (p.kryptoniteHits > 0) {
                sb.append(" krypto=").append(p.kryptoniteHits).append("/10");
            }
            // An empty loadout prints a dash. Otherwise each item appears as its id, an x and its
            // charge count, followed by a space, for example idx2.
            sb.append(" load=").append(p.loadout.isEmpty() ? "-" : "");
            for (ShopItem it : p.loadout) {
                sb.append(it.id).append("x").append(p.chargesOf(it)).append(" ");
            }
            // The balance is read from PlayerEconomy when the line is built, not from the
            // HuntPlayer.
            sb.append(" pts=").append(PlayerEconomy.get(src.getServer()).points(p.uuid));
            // The builder is frozen into a String because the message supplier lambda can only
            // capture effectively final values.
            String msg = sb.toString();
            src.sendSuccess(() -> line(msg, ChatFormatting.GRAY), false);
        }
        return 1;
    }

    /**
     * Rounds each coordinate to a whole number for compact display.
     */
    private static String fmt(Vec3 v) {
        return String.format("%.0f,%.0f,%.0f", v.x, v.y, v.z);
    }

    private static Component line(String s, ChatFormatting c) {
        return Component.literal(s).withStyle(c);
    }

    /**
     * Prepares a single-player smoke test, creating a hunt with the sender when none exists and
     * reusing the current one otherwise.
     */
    private static int solo(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer sp = ctx.getSource().getPlayerOrException();
        HuntGame g = HuntManager.current();
        if (g == null) {
            g = HuntManager.create(sp);
            // A null from create means no hunt could be made, and this is reported with the
            // clocktower_running key.
            if (g == null) {
                return HuntCommands.fail(ctx, "bloodtower.hunt.error.clocktower_running");
            }
        }
        g.settings().minPlayers = 1; // allow a single-player smoke test
        g.settings().verbose = true;
        // The points are added, not set, so each call stacks another 500 onto the sender's
        // balance.
        PlayerEconomy.get(sp.getServer()).add(sp.getUUID(), 500);
        ctx.getSource().sendSuccess(() -> line(
                "solo mode: minPlayers=1, verbose on, +500 points. Now: /traque debug dummy 4 then /traque start",
                ChatFormatting.GREEN), false);
        return 1;
    }

    private static int watch(CommandContext<CommandSourceStack> ctx) {
        HuntGame g = HuntManager.current();
        if (g == null) {
            return HuntCommands.fail(ctx, "bloodtower.hunt.error.none");
        }
        g.settings().verbose = !g.settings().verbose;
        // The flag is read back after the flip so the chat line and the log both state the new
        // value.
        boolean on = g.settings().verbose;
        ctx.getSource().sendSuccess(() -> line("verbose logging " + (on ? "ON" : "OFF")
                + " — grep latest.log for [traque]", ChatFormatting.GREEN), false);
        BloodTower.LOGGER.info("[traque] verbose logging {}", on ? "enabled" : "disabled");
        return 1;
    }

    /**
     * Gives every participant with a ServerPlayer a 200-tick (10 second) Glowing effect at
     * amplifier 0, with ambient and particles off. Participants without one are skipped.
     */
    private static int reveal(CommandContext<CommandSourceStack> ctx) {
        HuntGame g = HuntManager.current();
        if (g == null) {
            return HuntCommands.fail(ctx, "bloodtower.hunt.error.none");
        }
        for (HuntPlayer p : g.players()) {
            ServerPlayer sp = g.serverPlayer(p.uuid);
            if (sp != null) {
                sp.addEffect(new MobEffectInstance(MobEffects.GLOWING, 200, 0, false, false));
            }
        }
        ctx.getSource().sendSuccess(() -> line("everyone glowing for 10s", ChatFormatting.GREEN), false);
        return 1;
    }

    /**
     * Sets the remaining time to zero. No phase change is called from this handler itself.
     */
    private static int skip(CommandContext<CommandSourceStack> ctx) {
        HuntGame g = HuntManager.current();
        if (g == null) {
            return HuntCommands.fail(ctx, "bloodtower.hunt.error.none");
        }
        g.debugSetTicksLeft(0);
        ctx.getSource().sendSuccess(() -> line("phase " + g.phase() + " cut short", ChatFormatting.GREEN), false);
        return 1;
    }

    /**
     * Seconds are converted at 20 ticks each, so the 3600-second cap gives 72000 ticks, well
     * within int range.
     */
    private static int timer(CommandContext<CommandSourceStack> ctx) {
        HuntGame g = HuntManager.current();
        if (g == null) {
            return HuntCommands.fail(ctx, "bloodtower.hunt.error.none");
        }
        int s = IntegerArgumentType.getInteger(ctx, "seconds");
        g.debugSetTicksLeft(s * 20);
        ctx.getSource().sendSuccess(() -> line("timer = " + s + "s", ChatFormatting.GREEN), false);
        return 1;
    }

    /**
     * Overwrites the current radius and redraws the outline at once. The echoed value is
     * truncated, so 12.7 shows as 12.
     */
    private static int radius(CommandContext<CommandSourceStack> ctx) {
        HuntGame g = HuntManager.current();
        if (g == null) {
            return HuntCommands.fail(ctx, "bloodtower.hunt.error.none");
        }
        double r = DoubleArgumentType.getDouble(ctx, "value");
        g.arena().setRadius(r);
        g.arena().showOutline();
        ctx.getSource().sendSuccess(() -> line("radius = " + (int) r
                + " (the shrink will resume unless the variant disables it)", ChatFormatting.GREEN), false);
        return 1;
    }

    /**
     * Each dummy gets its own random arena point. The total is read afterwards from the item
     * manager, so it also counts dummies from earlier calls.
     */
    private static int dummy(CommandContext<CommandSourceStack> ctx) {
        HuntGame g = HuntManager.current();
        if (g == null) {
            return HuntCommands.fail(ctx, "bloodtower.hunt.error.none");
        }
        int n = IntegerArgumentType.getInteger(ctx, "count");
        for (int i = 0; i < n; i++) {
            g.items().spawnDummy(g.arena().randomPoint());
        }
        int total = g.items().dummyCount();
        ctx.getSource().sendSuccess(() -> line(n + " dummies spawned (" + total
                + " total) — walk into one with the knife out", ChatFormatting.GREEN), false);
        return 1;
    }

    /**
     * Acts only on the sender's own HuntPlayer, so a sender who is not a participant gets
     * not_playing. force then sets the tier on that player directly.
     */
    private static int fade(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer sp = ctx.getSource().getPlayerOrException();
        HuntGame g = HuntManager.current();
        if (g == null) {
            return HuntCommands.fail(ctx, "bloodtower.hunt.error.none");
        }
        HuntPlayer p = g.player(sp.getUUID());
        if (p == null) {
            return HuntCommands.fail(ctx, "bloodtower.hunt.error.not_playing");
        }
        int tier = IntegerArgumentType.getInteger(ctx, "tier");
        g.fade().force(p, tier);
        ctx.getSource().sendSuccess(() -> line("fade tier = " + tier + " (moving still resets it)", ChatFormatting.GREEN),
                false);
        return 1;
    }

    /**
     * Resolves both the participant and the item before checking either. A missing participant is
     * reported before an unknown item id. After the grant, applyRoleLoadout runs again for that
     * player.
     */
    private static int give(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer sp = ctx.getSource().getPlayerOrException();
        HuntGame g = HuntManager.current();
        if (g == null) {
            return HuntCommands.fail(ctx, "bloodtower.hunt.error.none");
        }
        HuntPlayer p = g.player(sp.getUUID());
        ShopItem item = ShopItem.byId(StringArgumentType.getString(ctx, "item"));
        if (p == null) {
            return HuntCommands.fail(ctx, "bloodtower.hunt.error.not_playing");
        }
        if (item == null) {
            return HuntCommands.fail(ctx, "bloodtower.hunt.error.unknown_item");
        }
        p.grant(item); // does not check the slot cap
        g.applyRoleLoadout(p);
        ctx.getSource().sendSuccess(() -> line("granted " + item.id + " (slot cap bypassed)",
                ChatFormatting.GREEN), false);
        return 1;
    }

    /**
     * playerArg is either null, meaning the sender, or the name of the entity argument to read.
     * The value replaces the balance rather than adding to it.
     */
    private static int points(CommandContext<CommandSourceStack> ctx, String playerArg) throws CommandSyntaxException {
        MinecraftServer server = ctx.getSource().getServer();
        ServerPlayer target = playerArg == null
                ? ctx.getSource().getPlayerOrException()
                : EntityArgument.getPlayer(ctx, playerArg);
        int v = IntegerArgumentType.getInteger(ctx, "value");
        PlayerEconomy.get(server).set(target.getUUID(), v);
        ctx.getSource().sendSuccess(() -> line(target.getGameProfile().getName() + " = " + v + " points",
                ChatFormatting.GREEN), false);
        return 1;
    }

    /**
     * Fails when the target is not a participant in the running hunt.
     */
    private static int role(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        HuntGame g = HuntManager.current();
        if (g == null) {
            return HuntCommands.fail(ctx, "bloodtower.hunt.error.none");
        }
        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
        HuntPlayer p = g.player(target.getUUID());
        if (p == null) {
            return HuntCommands.fail(ctx, "bloodtower.hunt.error.not_playing");
        }
        // The word is lowercased, so inputs like Hider or TRAITOR match the lowercase suggestions.
        String wanted = StringArgumentType.getString(ctx, "role").toLowerCase();
        switch (wanted) {
            // Seeker goes through promoteToSeeker, hider and traitor set the role field and
            // reapply the loadout, and spectator is reached through kill with a null second
            // argument.
            case "seeker" -> g.promoteToSeeker(p);
            case "hider" -> {
                p.role = HuntPlayer.Role.HIDER;
                g.applyRoleLoadout(p);
            }
            case "traitor" -> {
                p.role = HuntPlayer.Role.TRAITOR;
                g.applyRoleLoadout(p);
            }
            case "spectator" -> g.kill(p, null);
            // An unrecognised word fails before the success line, and the player's role is not
            // touched.
            default -> {
                return HuntCommands.fail(ctx, "bloodtower.hunt.error.unknown_role");
            }
        }
        // Prints p.role as it stands after the switch, so for spectator it shows whatever role
        // kill left.
        ctx.getSource().sendSuccess(() -> line(p.name + " -> " + p.role, ChatFormatting.GREEN), false);
        return 1;
    }

    /**
     * Needs a player source because the reveal is aimed at the sender. This handler sends no chat
     * line of its own.
     */
    private static int beaconsReveal(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        HuntGame g = HuntManager.current();
        if (g == null) {
            return HuntCommands.fail(ctx, "bloodtower.hunt.error.none");
        }
        g.beacons().reveal(ctx.getSource().getPlayerOrException());
        return 1;
    }

    private static int beaconsComplete(CommandContext<CommandSourceStack> ctx) {
        HuntGame g = HuntManager.current();
        if (g == null) {
            return HuntCommands.fail(ctx, "bloodtower.hunt.error.none");
        }
        // Only marks the beacons complete; the win itself is left to the game's own checks.
        g.beacons().forceComplete();
        ctx.getSource().sendSuccess(() -> line("all beacons lit — the win check runs next tick", ChatFormatting.GREEN), false);
        return 1;
    }

    /**
     * Returns 1 when every check passes and 0 otherwise, sending each failure to chat and logging
     * it separately.
     */
    private static int selfTestCommand(CommandContext<CommandSourceStack> ctx) {
        List<String> fails = selfTest(ctx.getSource().getServer());
        if (fails.isEmpty()) {
            ctx.getSource().sendSuccess(() -> line("selftest: all checks passed", ChatFormatting.GREEN), false);
            BloodTower.LOGGER.info("[traque-test] all checks passed");
            return 1;
        }
        for (String f : fails) {
            ctx.getSource().sendFailure(line("selftest: " + f, ChatFormatting.RED));
            BloodTower.LOGGER.error("[traque-test] {}", f);
        }
        return 0;
    }

    /**
     * Consistency checks that need no running match; returns the list of failed checks.
     */
    public static List<String> selfTest(MinecraftServer server) {
        List<String> fails = new ArrayList<>();

        // --- catalogue integrity -------------------------------------------------------------
        List<String> ids = new ArrayList<>();
        // Checks each shop entry. Its id must be unique and its price positive. A passive item
        // must have exactly 0 charges and an active one at least 1. It needs a registered gadget
        // item, and byId must return the same constant.
        for (ShopItem i : ShopItem.values()) {
            // A plain list lookup finds repeats, so an id that appears three times produces two
            // failure lines.
            if (ids.contains(i.id)) {
                fails.add("duplicate shop id: " + i.id);
            }
            ids.add(i.id);
            if (i.price <= 0) {
                fails.add(i.id + " has a non-positive price");
            }
            if (i.passive && i.charges != 0) {
                fails.add(i.id + " is passive but carries charges");
            }
            if (!i.passive && i.charges <= 0) {
                fails.add(i.id + " is active but has no charges");
            }
            if (!BloodTowerItems.GADGETS.containsKey(i)) {
                fails.add(i.id + " has no registered item");
            }
            if (ShopItem.byId(i.id) != i) {
                fails.add(i.id + " does not round-trip through byId");
            }
        }

        // --- variants ------------------------------------------------------------------------
        for (HuntVariant v : HuntVariant.values()) {
            // Each variant must round-trip through byId. With a sample of 8 players it must draw
            // at least one seeker and fewer than 8, except PREY, which may make all 8 seekers.
            if (HuntVariant.byId(v.id) != v) {
                fails.add("variant " + v.id + " does not round-trip through byId");
            }
            if (v.initialSeekers(8) < 1) {
                fails.add("variant " + v.id + " draws no seeker at 8 players");
            }
            if (v.initialSeekers(8) >= 8 && v != HuntVariant.PREY) {
                fails.add("variant " + v.id + " draws every player as seeker");
            }
        }

        // --- phase model -----------------------------------------------------------------------
        if (!HuntPhase.HIDING.inGame() || !HuntPhase.HUNT.inGame()) {
            // HIDING and HUNT must both report inGame.
            fails.add("HIDING/HUNT are not reported as in-game");
        }
        // LOBBY, SHOP and END must all report that they are not in game.
        if (HuntPhase.LOBBY.inGame() || HuntPhase.SHOP.inGame() || HuntPhase.END.inGame()) {
            fails.add("a non-playing phase reports itself as in-game");
        }

        // --- economy round-trip ---------------------------------------------------------------
        PlayerEconomy data = PlayerEconomy.get(server);
        // A name-based UUID is the same on every run, so the test reuses one synthetic economy
        // entry instead of adding new ones.
        UUID probe = UUID.nameUUIDFromBytes("bloodtower-hunt-selftest".getBytes());
        // Zeroing first removes leftovers. After 50 points are added, an 80 spend must be refused,
        // and a 50 spend must succeed and leave exactly 0.
        data.set(probe, 0);
        data.add(probe, 50);
        if (data.points(probe) != 50) {
            fails.add("points did not round-trip (got " + data.points(probe) + ", wanted 50)");
        }
        if (data.spend(probe, 80)) {
            fails.add("spending more than the balance was allowed");
        }
        if (!data.spend(probe, 50) || data.points(probe) != 0) {
            fails.add("spending the exact balance failed");
        }
        // Resets the probe entry to 0, so the persistent economy holds 0 for that UUID when the
        // test ends.
        data.set(probe, 0);

        // --- arena ----------------------------------------------------------------------------
        ArenaData arena = ArenaData.get(server);
        // Reads the saved arena, so these checks depend on world data rather than on a match.
        if (arena.centerVec(server) == null) {
            fails.add("arena centre resolved to null");
        }
        if (arena.radius <= 0) {
            fails.add("arena radius is not positive");
        }

        // --- config ---------------------------------------------------------------------------
        HuntSettings c = new HuntSettings();
        // Checks a fresh HuntSettings, meaning the built-in defaults rather than the running
        // game's changed settings. minRadius must be below huntRadius, or the arena has no room to
        // shrink.
        if (c.minRadius >= c.huntRadius) {
            fails.add("minRadius is not smaller than huntRadius — the arena cannot shrink");
        }
        // The fade thresholds must increase strictly: tier 1 below tier 2, and tier 2 below tier
        // 3.
        if (c.fadeTier1Seconds >= c.fadeTier2Seconds || c.fadeTier2Seconds >= c.fadeTier3Seconds) {
            fails.add("fade tiers are not in increasing order");
        }
        // The shrink start fraction must lie strictly between 0 and 1. Either bound itself fails.
        if (c.shrinkStartFraction <= 0 || c.shrinkStartFraction >= 1) {
            fails.add("shrinkStartFraction is outside (0,1)");
        }

        // Logs a summary count and the number of failures, then returns the list to the caller.
        BloodTower.LOGGER.info("[traque-test] {} checks run, {} failures",
                ShopItem.values().length + HuntVariant.values().length + 12, fails.size());
        return fails;
    }
}
