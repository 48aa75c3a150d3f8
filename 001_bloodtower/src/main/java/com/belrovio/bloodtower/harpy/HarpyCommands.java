/*
 * Registers the /harpy command tree when commands are registered and routes each subcommand to a
 * static handler that returns 1 on success and 0 on failure. Round commands act on the game held
 * by HarpyManager; shop and guide send menu data to the player and then tell the client which
 * screen to open. The arena subcommands edit the HarpyArenaData kept in the overworld's data
 * storage, and each successful change calls setDirty so it is saved. create, start, cancel and
 * every arena subcommand need gamemaster permission; join, leave, shop and guide do not.
 */
package com.belrovio.bloodtower.harpy;

import com.belrovio.bloodtower.net.OpenGuiPayload;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * The game's commands: the round (create/join/leave/start/cancel), the guide
 * and shop, and the point editor — {@code /harpy arena ...} registers the
 * lobby, areas, doors and points, with tab-completion for the task types.
 */
@EventBusSubscriber(modid = "bloodtower")
public final class HarpyCommands {
    /**
     * Never instantiated: the class only holds static handlers.
     */
    private HarpyCommands() {
    }

    @SubscribeEvent
    static void register(RegisterCommandsEvent event) {
        // The permission check on the arena literal covers all of its children, status included.
        // Radius bounds are enforced by the argument types (center 10 to 400, deep 4 to 200, kill
        // zone 1 to 40), so out-of-range input is rejected before any handler runs.
        event.getDispatcher().register(Commands.literal("harpy")
                .then(Commands.literal("create")
                        .requires(s -> s.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .executes(HarpyCommands::create))
                .then(Commands.literal("join").executes(HarpyCommands::join))
                .then(Commands.literal("leave").executes(HarpyCommands::leave))
                .then(Commands.literal("start")
                        .requires(s -> s.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .executes(HarpyCommands::start))
                .then(Commands.literal("cancel")
                        .requires(s -> s.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .executes(HarpyCommands::cancel))
                .then(Commands.literal("shop").executes(HarpyCommands::shop))
                .then(Commands.literal("guide").executes(HarpyCommands::guide))
                .then(Commands.literal("arena")
                        .requires(s -> s.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .then(Commands.literal("setlobby").executes(ctx -> setPoint(ctx, "lobby")))
                        .then(Commands.literal("setcenter")
                                .then(Commands.argument("radius",
                                                DoubleArgumentType.doubleArg(10, 400))
                                        .executes(ctx -> setPoint(ctx, "center"))))
                        .then(Commands.literal("setdeep")
                                .then(Commands.argument("radius",
                                                DoubleArgumentType.doubleArg(4, 200))
                                        .executes(ctx -> setPoint(ctx, "deep"))))
                        .then(Commands.literal("adddoor").executes(ctx -> door(ctx, true)))
                        .then(Commands.literal("removedoor").executes(ctx -> door(ctx, false)))
                        .then(Commands.literal("cleardoors").executes(HarpyCommands::clearDoors))
                        .then(Commands.literal("addblocked").executes(ctx -> point(ctx, "blocked", true)))
                        .then(Commands.literal("removeblocked").executes(ctx -> point(ctx, "blocked", false)))
                        .then(Commands.literal("addtask")
                                .then(Commands.argument("type",
                                        StringArgumentType.word())
                                        .suggests((c, sb) -> {
                                            // Suggestions only help typing; the argument accepts
                                            // any single word, so point() checks the id again with
                                            // HarpyTask.byId.
                                            for (HarpyTask t : HarpyTask.values()) sb.suggest(t.id);
                                            return sb.buildFuture();
                                        })
                                        .executes(ctx -> point(ctx, "task", true))))
                        .then(Commands.literal("removetask").executes(ctx -> point(ctx, "task", false)))
                        .then(Commands.literal("addkillzone")
                                .then(Commands.argument("radius",
                                                DoubleArgumentType.doubleArg(1, 40))
                                        .executes(ctx -> point(ctx, "kill", true))))
                        .then(Commands.literal("removekillzone").executes(ctx -> point(ctx, "kill", false)))
                        .then(Commands.literal("status").executes(HarpyCommands::status))));
    }

    /**
     * HarpyManager.create returns null when it does not create a game, reported as error.exists;
     * otherwise the creator joins the new game at once.
     */
    private static int create(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer sp = asPlayer(ctx);
        if (sp == null) return 0;
        HarpyGame game = HarpyManager.create(sp);
        if (game == null) return fail(ctx, "bloodtower.harpy.error.exists");
        game.join(sp);
        return ok(ctx, "bloodtower.harpy.created");
    }

    /**
     * asPlayer already sends its own failure message, so a non-player source just returns 0.
     */
    private static int join(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer sp = asPlayer(ctx);
        HarpyGame game = HarpyManager.current();
        if (sp == null) return 0;
        if (game == null) return fail(ctx, "bloodtower.harpy.error.none");
        return game.join(sp) ? 1 : fail(ctx, "bloodtower.harpy.error.in_progress");
    }

    /**
     * Unlike join, a missing game returns 0 here without any message.
     */
    private static int leave(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer sp = asPlayer(ctx);
        HarpyGame game = HarpyManager.current();
        if (sp == null || game == null) return 0;
        return game.leave(sp) ? 1 : fail(ctx, "bloodtower.harpy.error.not_playing");
    }

    /**
     * start() returns a finished error component, or null once the round has started; the
     * component is sent as-is instead of through a translation key.
     */
    private static int start(CommandContext<CommandSourceStack> ctx) {
        HarpyGame game = HarpyManager.current();
        if (game == null) return fail(ctx, "bloodtower.harpy.error.none");
        Component error = game.start();
        if (error != null) {
            ctx.getSource().sendFailure(error);
            return 0;
        }
        return 1;
    }

    /**
     * Aborts the current game; no success message is sent.
     */
    private static int cancel(CommandContext<CommandSourceStack> ctx) {
        HarpyGame game = HarpyManager.current();
        if (game == null) return fail(ctx, "bloodtower.harpy.error.none");
        game.abort();
        return 1;
    }

    /**
     * Sends the menu data, then asks the client to open the screen named harpy_shop; guide does
     * the same with harpy_guide.
     */
    private static int shop(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer sp = asPlayer(ctx);
        if (sp == null) return 0;
        HarpyMenuService.sendTo(sp);
        PacketDistributor.sendToPlayer(sp, new OpenGuiPayload("harpy_shop"));
        return 1;
    }

    private static int guide(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer sp = asPlayer(ctx);
        if (sp == null) return 0;
        HarpyMenuService.sendTo(sp);
        PacketDistributor.sendToPlayer(sp, new OpenGuiPayload("harpy_guide"));
        return 1;
    }

    // --- The editor: setPoint uses the position the command is run from;
    // door and point use the block the player looks at (within 6 blocks). ---

    private static int setPoint(CommandContext<CommandSourceStack> ctx, String what) {
        // arenaAt also records the current level as the arena's dimension, so whichever level the
        // last edit ran in is the level the arena belongs to.
        HarpyArenaData a = arenaAt(ctx);
        // containing floors each coordinate, e.g. a source at (10.7, 64.0, -3.2) gives block (10,
        // 64, -4).
        BlockPos here = BlockPos.containing(ctx.getSource().getPosition());
        // Only "lobby", "center" and "deep" are passed in from register; any other value returns 0
        // before setDirty.
        switch (what) {
            case "lobby" -> a.lobby = here;
            case "center" -> {
                a.center = here;
                // The radius argument exists only under setcenter and setdeep, which is why the
                // lobby branch never reads it.
                a.radius = DoubleArgumentType.getDouble(ctx, "radius");
            }
            case "deep" -> {
                a.deepCenter = here;
                a.deepRadius = DoubleArgumentType.getDouble(ctx, "radius");
            }
            default -> {
                return 0;
            }
        }
        a.setDirty();
        return ok(ctx, "bloodtower.harpy.arena.set", what);
    }

    /**
     * Adds or removes a task, blocked-door or kill-zone point at the block the
     * player looks at. Adding a kill zone also sets the shared kill-zone radius.
     */
    private static int point(CommandContext<CommandSourceStack> ctx, String kind, boolean add) {
        ServerPlayer sp = asPlayer(ctx);
        if (sp == null) return 0;
        // Casts a ray up to 6 blocks along the player's view with partial tick 0, not stopping at
        // fluids.
        HitResult hr = sp.pick(6, 0, false);
        // Both tests are needed: the pick result can be a BlockHitResult of type MISS when nothing
        // is within reach.
        if (!(hr instanceof BlockHitResult blockHit)
                || hr.getType() == HitResult.Type.MISS)
            return fail(ctx, "bloodtower.harpy.arena.no_block");
        HarpyArenaData a = arenaAt(ctx);
        BlockPos pos = blockHit.getBlockPos();
        if (kind.equals("task")) {
            if (add) {
                // The type argument only exists on the add path; removetask has no argument and
                // never reads it.
                String type = StringArgumentType
                        .getString(ctx, "type");
                // Rejecting unknown ids keeps every added task point valid when stored; taskKind
                // still copes with ids that disappear later.
                if (HarpyTask.byId(type) == null)
                    return fail(ctx, "bloodtower.harpy.arena.bad_task", type);
                // A position holds one task type; changing it means removetask, then addtask.
                if (a.taskPoints.containsKey(pos))
                    return fail(ctx, "bloodtower.harpy.arena.point_known");
                a.taskPoints.put(pos, type);
            } else if (a.taskPoints.remove(pos) == null) {
                return fail(ctx, "bloodtower.harpy.arena.point_unknown");
            }
            a.setDirty();
            return ok(ctx, add ? "bloodtower.harpy.arena.point_added"
                    : "bloodtower.harpy.arena.point_removed", kind, a.taskPoints.size());
        }
        // Only "blocked" and "kill" reach this switch, so every kind other than "blocked" lands on
        // the kill-zone list.
        List<BlockPos> list = switch (kind) {
            case "blocked" -> a.blockedDoors;
            default -> a.killZones;
        };
        if (add) {
            // Matching here is by exact position, so blocked doors are not checked against the
            // blocks above and below the way doors are.
            if (list.contains(pos)) return fail(ctx, "bloodtower.harpy.arena.point_known");
            list.add(pos);
            // The radius is shared by all zones: adding one with radius 5 after one with radius 3
            // makes every zone use 5.
            if (kind.equals("kill")) a.killZoneRadius =
                    DoubleArgumentType.getDouble(ctx, "radius");
        } else {
            // Removal needs the exact stored block; looking at the block above or below it fails
            // with point_unknown.
            if (!list.remove(pos)) return fail(ctx, "bloodtower.harpy.arena.point_unknown");
        }
        a.setDirty();
        return ok(ctx, add ? "bloodtower.harpy.arena.point_added"
                : "bloodtower.harpy.arena.point_removed", kind, list.size());
    }

    private static int door(CommandContext<CommandSourceStack> ctx, boolean add) {
        ServerPlayer sp = asPlayer(ctx);
        if (sp == null) return 0;
        HitResult hr = sp.pick(6, 0, false);
        if (!(hr instanceof BlockHitResult blockHit)
                || hr.getType() == HitResult.Type.MISS)
            return fail(ctx, "bloodtower.harpy.arena.no_block");
        HarpyArenaData a = arenaAt(ctx);
        BlockPos pos = blockHit.getBlockPos();
        // addDoor and removeDoor also match the blocks directly above and below, so a door stored
        // at y=64 blocks adding one at y=65, and looking at y=65 removes the stored y=64 entry.
        boolean changed = add ? a.addDoor(pos) : a.removeDoor(pos);
        if (!changed) return fail(ctx, add ? "bloodtower.harpy.arena.door_known"
                : "bloodtower.harpy.arena.door_unknown");
        return ok(ctx, add ? "bloodtower.harpy.arena.door_added" : "bloodtower.harpy.arena.door_removed",
                a.doors.size());
    }

    /**
     * Empties only the door list; blocked doors, task points and kill zones stay.
     */
    private static int clearDoors(CommandContext<CommandSourceStack> ctx) {
        HarpyArenaData a = arenaAt(ctx);
        a.doors.clear();
        a.setDirty();
        return ok(ctx, "bloodtower.harpy.arena.doors_cleared");
    }

    /**
     * Reads the data without arenaAt, so viewing the status never changes the dimension; unset
     * points show as "-".
     */
    private static int status(CommandContext<CommandSourceStack> ctx) {
        HarpyArenaData a = HarpyArenaData.get(ctx.getSource().getServer());
        ctx.getSource().sendSuccess(() -> Component.translatable("bloodtower.harpy.arena.status",
                a.lobby == null ? "-" : a.lobby.toShortString(),
                a.center == null ? "-" : a.center.toShortString(), a.radius,
                a.deepCenter == null ? "-" : a.deepCenter.toShortString(), a.deepRadius,
                a.doors.size(), a.blockedDoors.size(), a.taskPoints.size(), a.killZones.size(),
                a.killZoneRadius), false);
        return 1;
    }

    /** The arena being edited — pinned to the level where the command is run. */
    private static HarpyArenaData arenaAt(CommandContext<CommandSourceStack> ctx) {
        // The dimension is overwritten before the edit is checked, so it changes in memory even
        // when the edit then fails; saving waits for a later setDirty.
        HarpyArenaData a = HarpyArenaData.get(ctx.getSource().getServer());
        a.dimension = ctx.getSource().getLevel().dimension().location();
        return a;
    }

    @Nullable
    private static ServerPlayer asPlayer(CommandContext<CommandSourceStack> ctx) {
        // Console and command-block sources fail here with the players-only message, and callers
        // then return 0 without a second message.
        if (ctx.getSource().getEntity() instanceof ServerPlayer sp) return sp;
        ctx.getSource().sendFailure(Component.translatable("bloodtower.error.players_only"));
        return null;
    }

    /**
     * sendSuccess takes a supplier for the message; false keeps it from being broadcast to other
     * operators.
     */
    private static int ok(CommandContext<CommandSourceStack> ctx, String key, Object... args) {
        ctx.getSource().sendSuccess(() -> Component.translatable(key, args), false);
        return 1;
    }

    /**
     * Returning 0 lets handlers use the call directly as their command result.
     */
    private static int fail(CommandContext<CommandSourceStack> ctx, String key, Object... args) {
        ctx.getSource().sendFailure(Component.translatable(key, args));
        return 0;
    }
}
