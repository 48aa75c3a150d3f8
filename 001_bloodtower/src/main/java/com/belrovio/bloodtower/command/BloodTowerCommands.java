/*
 * Registers the /bloodtower Brigadier command tree and implements each subcommand as a static
 * handler. Handlers check the sender, look up the one current Game through GameManager, and hand
 * the real work to Game, CompositionData, ZoneData, LobbyService or client payloads. The helpers
 * asPlayer, requireGame and requireStoryteller report their own failure message and return null,
 * so a handler only has to return 0. Composition and settings changes are followed by a
 * LobbyService broadcast. Zone setters mark ZoneData dirty and record the sender's dimension, and
 * debug nodes either open client screens with sample payloads or start a simulated game.
 */
package com.belrovio.bloodtower.command;

import com.belrovio.bloodtower.game.Game;
import com.belrovio.bloodtower.game.GameManager;
import com.belrovio.bloodtower.game.PlayerMarkers;
import com.belrovio.bloodtower.game.PlayerState;
import com.belrovio.bloodtower.role.Roles;
import com.belrovio.bloodtower.zone.ZoneData;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ColorArgument;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.jetbrains.annotations.Nullable;

/** Commands under {@code /bloodtower}. */
@EventBusSubscriber(modid = "bloodtower")
public final class BloodTowerCommands {

    private BloodTowerCommands() {}

    /**
     * Called with the server's dispatcher when commands are registered; the whole tree is built
     * and registered in one call.
     */
    @SubscribeEvent
    static void register(RegisterCommandsEvent event) {
        // Every handler returns 1 on success and 0 on failure. Nodes guarded by
        // requires(hasPermission(2)) are hidden from and rejected for lower-level sources. join,
        // leave, color and slayer are open to any player; st checks the storyteller itself.
        event.getDispatcher().register(Commands.literal("bloodtower")
                // --- players -------------------------------------------------
                .then(Commands.literal("create").requires(src -> src.hasPermission(2)).executes(BloodTowerCommands::create))
                .then(Commands.literal("join").executes(BloodTowerCommands::join))
                .then(Commands.literal("leave").executes(BloodTowerCommands::leave))
                .then(Commands.literal("start").requires(src -> src.hasPermission(2)).executes(BloodTowerCommands::start))
                .then(Commands.literal("cancel").requires(src -> src.hasPermission(2)).executes(BloodTowerCommands::cancel))
                .then(Commands.literal("storyteller").requires(src -> src.hasPermission(2))
                        .then(Commands.literal("off").executes(BloodTowerCommands::storytellerOff))
                        .then(Commands.argument("player", EntityArgument.player()).executes(BloodTowerCommands::storytellerSet)))
                // --- composition builder -------------------------------------
                .then(Commands.literal("comp").requires(src -> src.hasPermission(2))
                        .then(Commands.literal("show").executes(BloodTowerCommands::compShow))
                        .then(Commands.literal("clear").executes(BloodTowerCommands::compClear))
                        .then(Commands.literal("toggle")
                                .then(Commands.argument("role", StringArgumentType.word())
                                        .suggests((ctx, sb) -> {
                                            // Offers every registered role id as a completion; an
                                            // id typed outside this list still reaches compToggle,
                                            // where toggleComposition rejects unknown ids.
                                            for (var r : Roles.all()) sb.suggest(r.id());
                                            return sb.buildFuture();
                                        })
                                        .executes(BloodTowerCommands::compToggle)))
                        .then(Commands.literal("save")
                                .then(Commands.argument("name", StringArgumentType.word())
                                        .executes(ctx -> compStore(ctx, "save"))))
                        .then(Commands.literal("load")
                                .then(Commands.argument("name", StringArgumentType.word())
                                        .executes(ctx -> compStore(ctx, "load"))))
                        .then(Commands.literal("delete")
                                .then(Commands.argument("name", StringArgumentType.word())
                                        .executes(ctx -> compStore(ctx, "delete"))))
                        .then(Commands.literal("list").executes(ctx -> compStore(ctx, "list"))))
                .then(Commands.literal("color")
                        .then(Commands.argument("color", ColorArgument.color()).executes(BloodTowerCommands::color)))
                .then(Commands.literal("slayer")
                        .then(Commands.argument("player", EntityArgument.player()).executes(BloodTowerCommands::slayer)))
                // --- storyteller ---------------------------------------------
                .then(Commands.literal("st")
                        .then(Commands.literal("skip").executes(BloodTowerCommands::stSkip))
                        .then(Commands.literal("pause").executes(BloodTowerCommands::stPause))
                        .then(Commands.literal("kill")
                                .then(Commands.argument("player", EntityArgument.player()).executes(ctx -> stKillRevive(ctx, true))))
                        .then(Commands.literal("revive")
                                .then(Commands.argument("player", EntityArgument.player()).executes(ctx -> stKillRevive(ctx, false)))))
                // --- settings (lobby-phase) ----------------------------------
                .then(Commands.literal("settings").requires(src -> src.hasPermission(2))
                        .then(Commands.literal("daySeconds").then(Commands.argument("value", IntegerArgumentType.integer(30, 3600)).executes(ctx -> setting(ctx, "daySeconds"))))
                        .then(Commands.literal("nominationsSeconds").then(Commands.argument("value", IntegerArgumentType.integer(30, 3600)).executes(ctx -> setting(ctx, "nominationsSeconds"))))
                        .then(Commands.literal("nightActionSeconds").then(Commands.argument("value", IntegerArgumentType.integer(10, 300)).executes(ctx -> setting(ctx, "nightActionSeconds"))))
                        .then(Commands.literal("deadCanTalk").then(Commands.argument("value", IntegerArgumentType.integer(0, 1)).executes(ctx -> setting(ctx, "deadCanTalk"))))
                        .then(Commands.literal("conclave").then(Commands.argument("value", IntegerArgumentType.integer(0, 1)).executes(ctx -> setting(ctx, "conclave"))))
                        .then(Commands.literal("conclaveProwl").then(Commands.argument("value", IntegerArgumentType.integer(0, 1)).executes(ctx -> setting(ctx, "conclaveProwl"))))
                        .then(Commands.literal("conclaveInvestigation").then(Commands.argument("value", IntegerArgumentType.integer(0, 1)).executes(ctx -> setting(ctx, "conclaveInvestigation"))))
                        .then(Commands.literal("conclaveScream").then(Commands.argument("value", IntegerArgumentType.integer(0, 2)).executes(ctx -> setting(ctx, "conclaveScream"))))
                        .then(Commands.literal("prowlSeconds").then(Commands.argument("value", IntegerArgumentType.integer(10, 300)).executes(ctx -> setting(ctx, "prowlSeconds"))))
                        .then(Commands.literal("investigationsPerDay").then(Commands.argument("value", IntegerArgumentType.integer(0, 8)).executes(ctx -> setting(ctx, "investigationsPerDay")))))
                // --- debug (op) ----------------------------------------------
                .then(Commands.literal("debug").requires(src -> src.hasPermission(2))
                        .then(Commands.literal("sim")
                                .then(Commands.argument("players", IntegerArgumentType.integer(5, 15))
                                        .executes(ctx -> debugSim(ctx, false))
                                        .then(Commands.literal("conclave").executes(ctx -> debugSim(ctx, true)))
                                        .then(Commands.literal("comp")
                                                .then(Commands.argument("roles", StringArgumentType.string())
                                                        .executes(ctx -> debugSim(ctx, false))))))
                        .then(debugGuiNode()))
                // --- zone setup (op) -----------------------------------------
                .then(Commands.literal("zone").requires(src -> src.hasPermission(2))
                        .then(Commands.literal("setlobby").executes(BloodTowerCommands::zoneSetLobby))
                        .then(Commands.literal("settownsquare")
                                .then(Commands.argument("radius", DoubleArgumentType.doubleArg(3, 64))
                                        .executes(BloodTowerCommands::zoneSetTownSquare)))
                        .then(Commands.literal("addnightspot").executes(BloodTowerCommands::zoneAddNightSpot))
                        .then(Commands.literal("clearnightspots").executes(BloodTowerCommands::zoneClearNightSpots))
                        .then(Commands.literal("setbooth").executes(BloodTowerCommands::zoneSetBooth))
                        .then(Commands.literal("setbounds")
                                .then(Commands.argument("radius", DoubleArgumentType.doubleArg(16, 512))
                                        .executes(BloodTowerCommands::zoneSetBounds)))
                        .then(Commands.literal("nominationseat")
                                .then(Commands.literal("accused").executes(ctx -> zoneSetNominationSeat(ctx, true)))
                                .then(Commands.literal("accuser").executes(ctx -> zoneSetNominationSeat(ctx, false)))
                                .then(Commands.literal("clear").executes(BloodTowerCommands::zoneClearNominationSeats)))
                        .then(Commands.literal("status").executes(BloodTowerCommands::zoneStatus))));
    }

    /**
     * Only a player can create a game, and that player becomes its creator, which later gates
     * start, cancel, storyteller and settings.
     */
    private static int create(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = asPlayer(ctx);
        if (player == null) return 0;
        // Checks first so an existing game gives a clear error; a null from GameManager.create is
        // reported with the same message.
        if (GameManager.current() != null) {
            fail(ctx, "bloodtower.error.game_exists");
            return 0;
        }
        Game game = GameManager.create(player);
        if (game == null) {
            fail(ctx, "bloodtower.error.game_exists");
            return 0;
        }
        ok(ctx, "bloodtower.cmd.created");
        return 1;
    }

    private static int join(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = asPlayer(ctx);
        Game game = requireGame(ctx);
        if (player == null || game == null) return 0;
        if (!game.join(player)) {
            fail(ctx, "bloodtower.error.cannot_join");
            return 0;
        }
        return 1;
    }

    private static int leave(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = asPlayer(ctx);
        Game game = requireGame(ctx);
        if (player == null || game == null) return 0;
        if (!game.leave(player)) {
            fail(ctx, "bloodtower.error.cannot_leave");
            return 0;
        }
        return 1;
    }

    /**
     * Either the creator or a level-2 source may start. game.start() returns null on success or a
     * ready-made error Component, which is sent unchanged.
     */
    private static int start(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = asPlayer(ctx);
        Game game = requireGame(ctx);
        if (player == null || game == null) return 0;
        if (!game.creatorId().equals(player.getUUID()) && !ctx.getSource().hasPermission(2)) {
            fail(ctx, "bloodtower.error.not_creator");
            return 0;
        }
        var error = game.start();
        if (error != null) {
            ctx.getSource().sendFailure(error);
            return 0;
        }
        return 1;
    }

    private static int cancel(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = asPlayer(ctx);
        Game game = requireGame(ctx);
        if (player == null || game == null) return 0;
        if (!game.creatorId().equals(player.getUUID()) && !ctx.getSource().hasPermission(2)) {
            fail(ctx, "bloodtower.error.not_creator");
            return 0;
        }
        // abort() ends the game; no confirmation message is sent from here.
        game.abort();
        return 1;
    }

    /**
     * Setting the storyteller is limited to the creator or a level-2 source, the same check used
     * by start, cancel and settings.
     */
    private static int storytellerSet(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer sender = asPlayer(ctx);
        Game game = requireGame(ctx);
        if (sender == null || game == null) return 0;
        if (!game.creatorId().equals(sender.getUUID()) && !ctx.getSource().hasPermission(2)) {
            fail(ctx, "bloodtower.error.not_creator");
            return 0;
        }
        // getPlayer throws if the selector matches no player or more than one. The catch also
        // covers anything setStoryteller throws, and in both cases shows the error and returns 0.
        try {
            ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
            game.setStoryteller(target);
            return 1;
        } catch (Exception e) {
            ctx.getSource().sendFailure(Component.literal(String.valueOf(e.getMessage())));
            return 0;
        }
    }

    private static int storytellerOff(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer sender = asPlayer(ctx);
        Game game = requireGame(ctx);
        if (sender == null || game == null) return 0;
        if (!game.creatorId().equals(sender.getUUID()) && !ctx.getSource().hasPermission(2)) {
            fail(ctx, "bloodtower.error.not_creator");
            return 0;
        }
        // Passing null clears the storyteller role instead of naming a player.
        game.setStoryteller(null);
        return 1;
    }

    /**
     * Two checks run in order: the colour must have a matching PlayerMarkers entry, and then it
     * must not already be held by another player in this game.
     */
    private static int color(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer sender = asPlayer(ctx);
        Game game = requireGame(ctx);
        if (sender == null || game == null) return 0;
        ChatFormatting color = ColorArgument.getColor(ctx, "color");
        // Looks up the marker by the ChatFormatting name, so a colour such as "gold" is refused
        // here when no marker of that name exists.
        if (PlayerMarkers.byName(color.getName()) == null) {
            fail(ctx, "bloodtower.color.unavailable", color.getName());
            return 0;
        }
        // requestColor returns false when the colour cannot be given to this sender, and the
        // message reports it as taken.
        if (!game.requestColor(sender.getUUID(), color)) {
            fail(ctx, "bloodtower.color.taken", color.getName());
            return 0;
        }
        // The reply shows the colour name styled in that colour.
        ok(ctx, "bloodtower.color.set", Component.literal(color.getName()).withStyle(color));
        return 1;
    }

    // --- composition builder (persistence lives in CompositionData) --

    private static int compShow(CommandContext<CommandSourceStack> ctx) {
        // Lists the pinned roles in the current composition; an unknown id is printed as its raw
        // text rather than dropped.
        Game game = requireGame(ctx);
        if (game == null) return 0;
        java.util.List<String> comp = game.composition();
        if (comp.isEmpty()) { ok(ctx, "bloodtower.comp.empty"); return 1; }
        net.minecraft.network.chat.MutableComponent list = Component.empty();
        for (String id : comp) {
            var role = Roles.byId(id);
            // A comma goes before an entry only once the text built so far is non-empty, so ids
            // ["x","y"] with no matching roles render as "x, y".
            if (!list.getString().isEmpty()) list.append(Component.literal(", "));
            list.append(role == null ? Component.literal(id) : role.displayName());
        }
        // The count and the joined list are passed as translation arguments; comp.size() counts
        // duplicate ids separately.
        ctx.getSource().sendSuccess(
                () -> Component.translatable("bloodtower.comp.show", comp.size(), list), false);
        return 1;
    }

    private static int compClear(CommandContext<CommandSourceStack> ctx) {
        Game game = requireGame(ctx);
        if (game == null) return 0;
        // An empty list clears every pinned role.
        game.setComposition(java.util.List.of());
        // Clients in the lobby are re-sent the lobby state so they show the change.
        broadcastLobby(ctx);
        ok(ctx, "bloodtower.comp.cleared");
        return 1;
    }

    /**
     * Toggles one role id in or out of the composition.
     */
    private static int compToggle(CommandContext<CommandSourceStack> ctx) {
        Game game = requireGame(ctx);
        if (game == null) return 0;
        String id = StringArgumentType.getString(ctx, "role");
        // toggleComposition gives three results: null for an unknown id, true when the role was
        // added, and false when it was removed.
        Boolean added = game.toggleComposition(id);
        if (added == null) { fail(ctx, "bloodtower.comp.unknown_role", id); return 0; }
        broadcastLobby(ctx);
        ok(ctx, added ? "bloodtower.comp.pinned" : "bloodtower.comp.unpinned", id);
        return 1;
    }

    /** save / load / delete / list in one dispatcher. */
    private static int compStore(CommandContext<CommandSourceStack> ctx, String mode) {
        // A game must exist for every mode, including list, even though list reads only saved
        // data.
        Game game = requireGame(ctx);
        if (game == null) return 0;
        // Saved compositions are held in server-wide data keyed by name, separate from the current
        // game.
        com.belrovio.bloodtower.game.setup.CompositionData data =
                com.belrovio.bloodtower.game.setup.CompositionData.get(ctx.getSource().getServer());
        // The list node has no name argument, so it returns before getString("name"), which would
        // throw on that path.
        if (mode.equals("list")) {
            var names = data.names();
            ok(ctx, "bloodtower.comp.list", names.isEmpty() ? "-" : String.join(", ", names));
            return 1;
        }
        String name = StringArgumentType.getString(ctx, "name");
        switch (mode) {
            case "save" -> {
                // put returns false when the shelf cannot take another entry; 24 is passed to the
                // message as the limit it shows.
                if (!data.put(name, game.composition())) {
                    fail(ctx, "bloodtower.comp.shelf_full", 24);
                    return 0;
                }
                ok(ctx, "bloodtower.comp.saved", name, game.composition().size());
            }
            case "load" -> {
                // Checked with has() first so a missing name gives a message instead of reaching
                // setComposition.
                if (!data.has(name)) { fail(ctx, "bloodtower.comp.unknown", name); return 0; }
                // Loading replaces the game's composition, and the confirmation reports its size
                // after the replacement.
                game.setComposition(data.get(name));
                ok(ctx, "bloodtower.comp.loaded", name, game.composition().size());
            }
            case "delete" -> {
                // remove returns false for an unknown name, which gets the same message as a
                // failed load.
                if (!data.remove(name)) { fail(ctx, "bloodtower.comp.unknown", name); return 0; }
                ok(ctx, "bloodtower.comp.deleted", name);
            }
            default -> { return 0; }
        }
        // Reached after a successful save, load or delete, so lobby clients are refreshed even
        // when only the shelf changed.
        broadcastLobby(ctx);
        return 1;
    }

    /**
     * Sends the current lobby state to clients through LobbyService.
     */
    private static void broadcastLobby(CommandContext<CommandSourceStack> ctx) {
        com.belrovio.bloodtower.game.LobbyService.broadcastLobby(ctx.getSource().getServer());
    }

    /**
     * Builds a SLAYER_SHOT DayActionPayload aimed at the named player and passes it to
     * handleDayAction, so the game decides if the sender may shoot.
     */
    private static int slayer(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer sender = asPlayer(ctx);
        Game game = requireGame(ctx);
        if (sender == null || game == null) return 0;
        try {
            ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
            // The action always runs as the sender; any exception, including a selector that
            // matches no single player, becomes the failure text.
            game.handleDayAction(sender, new com.belrovio.bloodtower.net.DayActionPayload(
                    com.belrovio.bloodtower.net.DayActionPayload.Action.SLAYER_SHOT, target.getUUID()));
            return 1;
        } catch (Exception e) {
            ctx.getSource().sendFailure(Component.literal(String.valueOf(e.getMessage())));
            return 0;
        }
    }

    /**
     * Ends the current phase early; storyteller, creator or level-2 sources only.
     */
    private static int stSkip(CommandContext<CommandSourceStack> ctx) {
        Game game = requireStoryteller(ctx);
        if (game == null) return 0;
        game.skipPhase();
        ok(ctx, "bloodtower.cmd.skipped");
        return 1;
    }

    private static int stPause(CommandContext<CommandSourceStack> ctx) {
        Game game = requireStoryteller(ctx);
        if (game == null) return 0;
        // Toggles: each call flips the paused flag, so two calls in a row leave it as it was.
        game.setPaused(!game.isPaused());
        return 1;
    }

    /**
     * Kills the target when kill is true and revives them when it is false.
     */
    private static int stKillRevive(CommandContext<CommandSourceStack> ctx, boolean kill) {
        Game game = requireStoryteller(ctx);
        if (game == null) return 0;
        try {
            ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
            // The target must be a seated player of this game; an online player who is not in it
            // gets not_in_game.
            PlayerState state = game.player(target.getUUID());
            if (state == null) {
                fail(ctx, "bloodtower.error.not_in_game");
                return 0;
            }
            if (kill) game.stKill(state); else game.stRevive(state);
            return 1;
        } catch (Exception e) {
            ctx.getSource().sendFailure(Component.literal(String.valueOf(e.getMessage())));
            return 0;
        }
    }

    /**
     * Changes one lobby setting by key. Brigadier has already clamped the value to the range
     * registered for that key.
     */
    private static int setting(CommandContext<CommandSourceStack> ctx, String key) {
        ServerPlayer sender = asPlayer(ctx);
        Game game = requireGame(ctx);
        if (sender == null || game == null) return 0;
        if (!game.creatorId().equals(sender.getUUID()) && !ctx.getSource().hasPermission(2)) {
            fail(ctx, "bloodtower.error.not_creator");
            return 0;
        }
        // Settings are locked once the game leaves LOBBY, so they cannot change in the middle of a
        // game.
        if (game.phase() != com.belrovio.bloodtower.game.GamePhase.LOBBY) {
            fail(ctx, "bloodtower.error.settings_locked");
            return 0;
        }
        int value = IntegerArgumentType.getInteger(ctx, "value");
        switch (key) {
            // The command key and the field name can differ: daySeconds writes
            // dayDiscussionSeconds.
            case "daySeconds" -> game.settings().dayDiscussionSeconds = value;
            case "nominationsSeconds" -> game.settings().nominationsSeconds = value;
            case "nightActionSeconds" -> game.settings().nightActionSeconds = value;
            // Flag settings take 0 or 1, and any non-zero value is stored as true.
            case "deadCanTalk" -> game.settings().deadCanTalk = value != 0;
            case "conclave" -> game.settings().conclave.enabled = value != 0;
            case "conclaveProwl" -> game.settings().conclave.nightProwl = value != 0;
            case "conclaveInvestigation" -> game.settings().conclave.investigation = value != 0;
            // The 0–2 value is used as an ordinal into Scream.values(), so 1 picks the second
            // constant.
            case "conclaveScream" -> game.settings().conclave.scream =
                    com.belrovio.bloodtower.conclave.ConclaveSettings.Scream.values()[value];
            case "prowlSeconds" -> game.settings().conclave.prowlSeconds = value;
            case "investigationsPerDay" -> game.settings().conclave.investigationsPerDay = value;
            default -> { return 0; }
        }
        // Broadcast so lobby clients see the new setting before the game starts.
        com.belrovio.bloodtower.game.LobbyService.broadcastLobby(ctx.getSource().getServer());
        // The raw integer is echoed, so a flag change reads as "deadCanTalk 1" rather than true.
        ok(ctx, "bloodtower.cmd.setting_set", key, value);
        return 1;
    }

    // --- debug sandbox -----------------------------------------------------

    private static com.mojang.brigadier.builder.LiteralArgumentBuilder<CommandSourceStack> debugGuiNode() {
        // Builds "debug gui <id>" with one literal child per fixed screen id, then one for each
        // HarpyTask.
        var node = Commands.<CommandSourceStack>literal("gui");
        // Each id here needs a matching case in debugGui; an id without one would return 0 from
        // there.
        for (String id : new String[]{"lobby", "conclave", "role", "script", "grimoire", "spy",
                "end_good", "end_evil", "info", "choose", "choose2", "decision", "vote", "nominate", "slayer"}) {
            // id is a fresh variable on each loop pass, so every lambda keeps its own screen id.
            node = node.then(Commands.literal(id).executes(ctx -> debugGui(ctx, id)));
        }
        for (var t : com.belrovio.bloodtower.harpy.HarpyTask.values()) {
            // Task nodes are named "task_" plus the task's id, for example task_x for a task whose
            // id is x; debugGui strips the prefix again.
            String id = "task_" + t.id;
            node = node.then(Commands.literal(id).executes(ctx -> debugGui(ctx, id)));
        }
        return node;
    }

    /** Open a UI on the sender's client with sample data. */
    private static int debugGui(CommandContext<CommandSourceStack> ctx, String id) {
        // Needs a player source, because every payload is sent to the sender's own client.
        ServerPlayer player = asPlayer(ctx);
        if (player == null) return 0;
        if (id.startsWith("task_")) {
            // Opens the task screen for the stripped task id, anchored at the sender's current
            // block position.
            net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(player,
                    new com.belrovio.bloodtower.net.TaskOpenPayload(
                            id.substring("task_".length()), player.blockPosition()));
            return 1;
        }
        switch (id) {
            // The reveal screen always shows the fixed role id "imp".
            case "role" -> net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(player,
                    new com.belrovio.bloodtower.net.RoleRevealPayload("imp"));
            case "script", "nominate", "slayer" -> net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(player,
                    new com.belrovio.bloodtower.net.OpenGuiPayload(id));
            // The lobby state is sent before the open request so the screen has data to show when
            // it opens.
            case "lobby", "conclave" -> {
                com.belrovio.bloodtower.game.LobbyService.sendTo(player);
                net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(player,
                        new com.belrovio.bloodtower.net.OpenGuiPayload(id));
            }
            case "grimoire" -> {
                // An editable grimoire only updates an open one, so the open request follows it.
                net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(player,
                        DebugGuiSamples.grimoire(false));
                net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(player,
                        new com.belrovio.bloodtower.net.OpenGuiPayload(id));
            }
            // spy reuses the grimoire sample with true instead of false and sends no separate open
            // request.
            case "spy" -> net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(player,
                    DebugGuiSamples.grimoire(true));
            case "end_good" -> net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(player,
                    DebugGuiSamples.end(true));
            case "end_evil" -> net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(player,
                    DebugGuiSamples.end(false));
            case "info" -> net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(player,
                    DebugGuiSamples.info());
            case "choose" -> net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(player,
                    DebugGuiSamples.choose());
            case "choose2" -> net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(player,
                    DebugGuiSamples.chooseTwo());
            case "decision" -> net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(player,
                    DebugGuiSamples.decision());
            case "vote" -> net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(player,
                    DebugGuiSamples.vote());
            default -> { return 0; }
        }
        // Only reached by a case that sent something; unmatched ids returned 0 above.
        ok(ctx, "bloodtower.cmd.gui_sent", id);
        return 1;
    }

    /** Create and start a simulated 5–15 player game, optionally with a given composition and conclave. */
    private static int debugSim(CommandContext<CommandSourceStack> ctx, boolean conclave) {
        // A simulated game takes the single game slot, so it is refused while any game exists.
        if (GameManager.current() != null) {
            fail(ctx, "bloodtower.error.game_exists");
            return 0;
        }
        // Brigadier limits the simulated player count to 5–15.
        int players = IntegerArgumentType.getInteger(ctx, "players");
        Game game = GameManager.createSimulated(ctx.getSource().getServer(), players);
        // A null from createSimulated returns 0 without a message from this method.
        if (game == null) return 0;
        // Set before start() so the conclave flag is active when the game begins; the comp branch
        // always passes false.
        game.settings().conclave.enabled = conclave;
        try {
            String roles = StringArgumentType.getString(ctx, "roles");
            // Splits on commas together with the spaces around them, so "imp , monk,chef" becomes
            // [imp, monk, chef]; spaces at the very start or end are kept.
            game.setComposition(java.util.List.of(roles.split("\\s*,\\s*")));
        } catch (IllegalArgumentException ignored) {
            // No roles argument on this path.
        }
        // start() returns an error Component or null, the same contract as the player start
        // command.
        var error = game.start();
        if (error != null) {
            ctx.getSource().sendFailure(error);
            // A simulation that fails to start is aborted so it does not hold the game slot.
            game.abort();
            return 0;
        }
        // Trace samples are added only after a successful start.
        if (conclave) {
            seedFakeProwl(game, ctx.getSource().getPosition());
        }
        ok(ctx, "bloodtower.cmd.sim_started", players);
        return 1;
    }

    /** A short fake prowl + strike so the trace replay has something to show. */
    private static void seedFakeProwl(Game game, Vec3 origin) {
        // Writes a fixed path into the conclave's trace store, relative to the command source's
        // position.
        var traces = game.conclave().traces();
        // beginProwl comes first and sets the starting point for the samples that follow.
        traces.beginProwl(origin);
        // Six samples step 3 blocks on x and 1.5 on z, from origin+(3,0,1.5) to origin+(18,0,9).
        for (int i = 1; i <= 6; i++) {
            traces.sample(origin.add(i * 3.0, 0, i * 1.5));
        }
        // The strike is placed well past the last sample at origin+(40,0,20), and one more sample
        // at (44,0,24) follows it.
        traces.markStrike(origin.add(40, 0, 20));
        traces.sample(origin.add(44, 0, 24));
    }

    // --- zones ----------------------------------------------------------------

    private static int zoneSetLobby(CommandContext<CommandSourceStack> ctx) {
        // Every zone setter goes through zonesAt, so it also sets the stored dimension to the one
        // the sender is in.
        ZoneData zones = zonesAt(ctx);
        // containing floors each coordinate, so a source at (-0.5, 64.2, 2.7) records block (-1,
        // 64, 2).
        zones.lobby = BlockPos.containing(ctx.getSource().getPosition());
        // setDirty marks the saved data as changed so the new value is written to disk.
        zones.setDirty();
        ok(ctx, "bloodtower.cmd.zone_set", "lobby");
        return 1;
    }

    private static int zoneSetTownSquare(CommandContext<CommandSourceStack> ctx) {
        ZoneData zones = zonesAt(ctx);
        // The centre is the sender's block, and the radius argument is limited to 3–64.
        zones.townSquareCenter = BlockPos.containing(ctx.getSource().getPosition());
        zones.townSquareRadius = DoubleArgumentType.getDouble(ctx, "radius");
        zones.setDirty();
        ok(ctx, "bloodtower.cmd.zone_set", "townsquare");
        return 1;
    }

    private static int zoneAddNightSpot(CommandContext<CommandSourceStack> ctx) {
        ZoneData zones = zonesAt(ctx);
        // Adds to the list without checking for duplicates; running it twice on one block stores
        // two entries.
        zones.nightSpots.add(BlockPos.containing(ctx.getSource().getPosition()));
        zones.setDirty();
        // The reply includes the new number of night spots.
        ok(ctx, "bloodtower.cmd.night_spot_added", zones.nightSpots.size());
        return 1;
    }

    private static int zoneClearNightSpots(CommandContext<CommandSourceStack> ctx) {
        ZoneData zones = zonesAt(ctx);
        // Removes every night spot; other zone fields are left unchanged.
        zones.nightSpots.clear();
        zones.setDirty();
        ok(ctx, "bloodtower.cmd.zone_set", "nightspots");
        return 1;
    }

    private static int zoneSetBooth(CommandContext<CommandSourceStack> ctx) {
        ZoneData zones = zonesAt(ctx);
        zones.stBooth = BlockPos.containing(ctx.getSource().getPosition());
        zones.setDirty();
        ok(ctx, "bloodtower.cmd.zone_set", "booth");
        return 1;
    }

    private static int zoneSetBounds(CommandContext<CommandSourceStack> ctx) {
        ZoneData zones = zonesAt(ctx);
        // Stores the 16–512 radius argument in conclaveRadius; the sender's position is not used.
        zones.conclaveRadius = DoubleArgumentType.getDouble(ctx, "radius");
        zones.setDirty();
        ok(ctx, "bloodtower.cmd.zone_set", "conclave bounds");
        return 1;
    }

    /** Record the spot you're standing on, facing, as one of the two dock seats. */
    private static int zoneSetNominationSeat(CommandContext<CommandSourceStack> ctx, boolean accused) {
        ZoneData zones = zonesAt(ctx);
        // The seat is the sender's block and the facing is the source's current yaw.
        BlockPos pos = BlockPos.containing(ctx.getSource().getPosition());
        // getRotation() holds pitch in x and yaw in y, so .y is the horizontal facing.
        float yaw = ctx.getSource().getRotation().y;
        if (accused) {
            zones.nomineeSeat = pos;
            zones.nomineeYaw = yaw;
        } else {
            zones.nominatorSeat = pos;
            zones.nominatorYaw = yaw;
        }
        zones.setDirty();
        ok(ctx, "bloodtower.cmd.zone_set", accused ? "nomination seat (accused)" : "nomination seat (accuser)");
        return 1;
    }

    private static int zoneClearNominationSeats(CommandContext<CommandSourceStack> ctx) {
        ZoneData zones = zonesAt(ctx);
        // Only the positions are cleared, and nomineeYaw and nominatorYaw keep their old values.
        zones.nomineeSeat = null;
        zones.nominatorSeat = null;
        zones.setDirty();
        ok(ctx, "bloodtower.cmd.zone_set", "nomination seats (cleared)");
        return 1;
    }

    private static int zoneStatus(CommandContext<CommandSourceStack> ctx) {
        // Reads ZoneData directly rather than through zonesAt, so viewing the status leaves the
        // stored dimension alone.
        ZoneData zones = ZoneData.get(ctx.getSource().getServer());
        // Unset positions are shown as "-"; the radius and night-spot count are always printed.
        ctx.getSource().sendSuccess(() -> Component.translatable("bloodtower.cmd.zone_status",
                zones.lobby == null ? "-" : zones.lobby.toShortString(),
                zones.townSquareCenter == null ? "-" : zones.townSquareCenter.toShortString(),
                zones.townSquareRadius, zones.nightSpots.size(),
                zones.stBooth == null ? "-" : zones.stBooth.toShortString(),
                zones.prowlRadius()), false);
        // A second line shows the two nomination seats.
        ctx.getSource().sendSuccess(() -> Component.translatable("bloodtower.cmd.zone_status_dock",
                zones.nomineeSeat == null ? "-" : zones.nomineeSeat.toShortString(),
                zones.nominatorSeat == null ? "-" : zones.nominatorSeat.toShortString()), false);
        return 1;
    }

    /**
     * Fetches the server-wide zone data and records the sender's dimension on it, so the last zone
     * edit decides the stored dimension.
     */
    private static ZoneData zonesAt(CommandContext<CommandSourceStack> ctx) {
        ZoneData zones = ZoneData.get(ctx.getSource().getServer());
        zones.dimension = ctx.getSource().getLevel().dimension().location();
        return zones;
    }

    // --- plumbing ---------------------------------------------------------

    @Nullable
    private static ServerPlayer asPlayer(CommandContext<CommandSourceStack> ctx) {
        // Only sources backed by a ServerPlayer pass; other sources get players_only and a null
        // result.
        if (ctx.getSource().getEntity() instanceof ServerPlayer sp) return sp;
        ctx.getSource().sendFailure(Component.translatable("bloodtower.error.players_only"));
        return null;
    }

    @Nullable
    private static Game requireGame(CommandContext<CommandSourceStack> ctx) {
        // Reports no_game itself when none exists, so callers just return 0 on null.
        Game game = GameManager.current();
        if (game == null) {
            fail(ctx, "bloodtower.error.no_game");
        }
        // Handlers often call asPlayer before this, so a non-player source with no game running
        // gets both error messages.
        return game;
    }

    @Nullable
    private static Game requireStoryteller(CommandContext<CommandSourceStack> ctx) {
        // Allows the storyteller, the game's creator or any level-2 source; everyone else gets
        // not_storyteller.
        ServerPlayer sender = asPlayer(ctx);
        Game game = requireGame(ctx);
        if (sender == null || game == null) return null;
        boolean allowed = game.isStoryteller(sender.getUUID())
                || game.creatorId().equals(sender.getUUID())
                || ctx.getSource().hasPermission(2);
        if (!allowed) {
            fail(ctx, "bloodtower.error.not_storyteller");
            return null;
        }
        return game;
    }

    /**
     * Sends a translated success line to the source only; false keeps it from being broadcast to
     * other operators.
     */
    private static void ok(CommandContext<CommandSourceStack> ctx, String key, Object... args) {
        ctx.getSource().sendSuccess(() -> Component.translatable(key, args), false);
    }

    /**
     * Sends a translated failure line to the source; the args fill the placeholders in the
     * translation.
     */
    private static void fail(CommandContext<CommandSourceStack> ctx, String key, Object... args) {
        ctx.getSource().sendFailure(Component.translatable(key, args));
    }
}
