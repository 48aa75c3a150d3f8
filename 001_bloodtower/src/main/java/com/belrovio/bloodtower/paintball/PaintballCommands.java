/*
 * Registers the /paintball command tree when RegisterCommandsEvent fires and routes each
 * subcommand to a handler that acts on the game returned by PaintballManager.current(). Handlers
 * return 1 on success and 0 on refusal; refusals come from fail or from a Component handed back by
 * the game or the shop. After changes that show up in menus, handlers rebroadcast menu state
 * through PaintballMenuService. The arena subcommands write the persistent PaintballArenaData,
 * while settings edits the running game's PaintballSettings and so needs a game to exist.
 */
package com.belrovio.bloodtower.paintball;

import com.belrovio.bloodtower.economy.PlayerEconomy;
import com.belrovio.bloodtower.net.OpenGuiPayload;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Arrays;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The {@code /paintball} command tree. Gameplay commands plus op-only {@code cancel}, {@code arena}
 * and {@code settings} commands for aborting the game, configuring the map and round length.
 *
 * <pre>
 *   /paintball                      open the lobby menu
 *   /paintball menu                 open the shop menu
 *   /paintball create | join | leave | start | buy &lt;item&gt; | points
 *   /paintball cancel               (op) abort the current game
 *   /paintball arena set | radius &lt;n&gt;   (op) point the arena at where you're standing / set radius
 *   /paintball settings roundSeconds|minPlayers &lt;n&gt;     (op) tune the current game
 * </pre>
 */
@EventBusSubscriber(modid = "bloodtower")
public final class PaintballCommands {

    /**
     * Tab completion for buy lists every PaintballShopItem id. The typed word is still resolved
     * separately by byId, so these suggestions do not restrict what can be entered.
     */
    static final SuggestionProvider<CommandSourceStack> ITEMS = (ctx, builder) ->
            SharedSuggestionProvider.suggest(Arrays.stream(PaintballShopItem.values()).map(i -> i.id), builder);

    private PaintballCommands() {}

    @SubscribeEvent
    static void register(RegisterCommandsEvent event) {
        // Permission level 2 gates cancel, arena and settings; the other literals are open to any
        // source, though most call getPlayerOrException and so fail from the console. Brigadier
        // enforces the argument bounds before any handler runs: radius 10 to 300, roundSeconds 30
        // to 3600, minPlayers 2 to 30.
        event.getDispatcher().register(Commands.literal("paintball")
                // /paintball → open the lobby menu
                .executes(PaintballCommands::openLobbyMenu)
                .then(Commands.literal("menu").executes(PaintballCommands::openShopMenu))
                .then(Commands.literal("create").executes(PaintballCommands::create))
                .then(Commands.literal("join").executes(PaintballCommands::join))
                .then(Commands.literal("leave").executes(PaintballCommands::leave))
                .then(Commands.literal("start").executes(PaintballCommands::start))
                .then(Commands.literal("cancel").requires(src -> src.hasPermission(2))
                        .executes(PaintballCommands::cancel))
                .then(Commands.literal("buy")
                        .then(Commands.argument("item", StringArgumentType.word()).suggests(ITEMS)
                                .executes(PaintballCommands::buy)))
                .then(Commands.literal("points").executes(PaintballCommands::points))
                // op: arena placement
                .then(Commands.literal("arena").requires(src -> src.hasPermission(2))
                        .then(Commands.literal("set").executes(PaintballCommands::arenaSet))
                        .then(Commands.literal("radius")
                                .then(Commands.argument("value", DoubleArgumentType.doubleArg(10, 300))
                                        .executes(PaintballCommands::arenaRadius))))
                // op: live tuning
                .then(Commands.literal("settings").requires(src -> src.hasPermission(2))
                        .then(Commands.literal("roundSeconds")
                                .then(Commands.argument("value", IntegerArgumentType.integer(30, 3600))
                                        .executes(c -> setting(c, "roundSeconds"))))
                        .then(Commands.literal("minPlayers")
                                .then(Commands.argument("value", IntegerArgumentType.integer(2, 30))
                                        .executes(c -> setting(c, "minPlayers")))))
                .then(PaintballDebug.tree()));
    }

    private static int openLobbyMenu(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer sp = ctx.getSource().getPlayerOrException();
        // Sync the menu state, then ask the client to open the lobby view.
        PaintballMenuService.sendTo(sp);
        // Sent after sendTo so that, on the same connection, the state packet reaches the client
        // ahead of the open request.
        PacketDistributor.sendToPlayer(sp, new OpenGuiPayload("paintball_lobby"));
        return 1;
    }

    /**
     * Same sequence as the lobby command, but it opens the paintball_shop view.
     */
    private static int openShopMenu(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer sp = ctx.getSource().getPlayerOrException();
        PaintballMenuService.sendTo(sp);
        PacketDistributor.sendToPlayer(sp, new OpenGuiPayload("paintball_shop"));
        return 1;
    }

    private static int create(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer sp = ctx.getSource().getPlayerOrException();
        // An existing game is rejected first. A null result from create is then reported with the
        // separate other_running key.
        if (PaintballManager.current() != null) return fail(ctx, "bloodtower.paintball.error.exists");
        if (PaintballManager.create(sp) == null) return fail(ctx, "bloodtower.paintball.error.other_running");
        // The false flag keeps this confirmation from being echoed to other operators.
        ctx.getSource().sendSuccess(() -> Component.translatable("bloodtower.paintball.created").withStyle(ChatFormatting.GREEN), false);
        PaintballMenuService.broadcast(sp.getServer());
        return 1;
    }

    private static int join(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer sp = ctx.getSource().getPlayerOrException();
        PaintballGame game = PaintballManager.current();
        if (game == null) return fail(ctx, "bloodtower.paintball.error.none");
        // A false result from join is reported with the in_progress key.
        if (!game.join(sp)) return fail(ctx, "bloodtower.paintball.error.in_progress");
        PaintballMenuService.broadcast(sp.getServer());
        return 1;
    }

    private static int leave(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer sp = ctx.getSource().getPlayerOrException();
        PaintballGame game = PaintballManager.current();
        if (game == null) return fail(ctx, "bloodtower.paintball.error.none");
        // The outcome of leave is not inspected, so the command reports success and rebroadcasts
        // even when the caller was not in the game.
        game.leave(sp.getUUID());
        PaintballMenuService.broadcast(sp.getServer());
        return 1;
    }

    /**
     * Needs no player, so the console can start the game; a non-null Component from start is the
     * refusal message and is sent as is.
     */
    private static int start(CommandContext<CommandSourceStack> ctx) {
        PaintballGame game = PaintballManager.current();
        if (game == null) return fail(ctx, "bloodtower.paintball.error.none");
        Component refusal = game.start();
        if (refusal != null) { ctx.getSource().sendFailure(refusal); return 0; }
        PaintballMenuService.broadcast(ctx.getSource().getServer());
        return 1;
    }

    /** Op-only abort of the current game. */
    private static int cancel(CommandContext<CommandSourceStack> ctx) {
        // Like start, this uses only the source's server, so it also works from the console.
        PaintballGame game = PaintballManager.current();
        if (game == null) return fail(ctx, "bloodtower.paintball.error.none");
        game.abort();
        PaintballMenuService.broadcast(ctx.getSource().getServer());
        return 1;
    }

    private static int buy(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer sp = ctx.getSource().getPlayerOrException();
        PaintballGame game = PaintballManager.current();
        if (game == null) return fail(ctx, "bloodtower.paintball.error.none");
        // Both lookups run before any check, so not_playing takes priority over an unknown item
        // id.
        PaintballPlayer p = game.player(sp.getUUID());
        PaintballShopItem item = PaintballShopItem.byId(StringArgumentType.getString(ctx, "item"));
        if (p == null) return fail(ctx, "bloodtower.paintball.error.not_playing");
        if (item == null) return fail(ctx, "bloodtower.hunt.error.unknown_item");
        // The shop service returns a refusal Component, or null on success; menus are rebroadcast
        // only after a successful purchase.
        Component refusal = PaintballShopService.buy(game, p, item);
        if (refusal != null) { ctx.getSource().sendFailure(refusal); return 0; }
        PaintballMenuService.broadcast(sp.getServer());
        return 1;
    }

    private static int points(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer sp = ctx.getSource().getPlayerOrException();
        // The balance comes from PlayerEconomy, not from the current game, so this reads the same
        // before or after a game has been created.
        int points = PlayerEconomy.get(sp.getServer()).points(sp.getUUID());
        ctx.getSource().sendSuccess(
                () -> Component.translatable("bloodtower.hunt.points", points).withStyle(ChatFormatting.GOLD), false);
        return 1;
    }

    private static int arenaSet(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer sp = ctx.getSource().getPlayerOrException();
        // The center is the block the player stands in, and the dimension comes from the player's
        // level, so the arena can be placed in whatever dimension the operator is in.
        PaintballArenaData data = PaintballArenaData.get(sp.getServer());
        data.center = sp.blockPosition();
        data.dimension = sp.level().dimension().location();
        // setDirty flags the saved data so the new center and dimension are included in the next
        // world save.
        data.setDirty();
        // The true flag also echoes the message to other operators; the radius is shown cast to
        // int.
        ctx.getSource().sendSuccess(() -> Component.translatable("bloodtower.paintball.arena.set",
                data.center.getX(), data.center.getY(), data.center.getZ(), (int) data.radius), true);
        PaintballMenuService.broadcast(sp.getServer()); // refresh the menus
        return 1;
    }

    private static int arenaRadius(CommandContext<CommandSourceStack> ctx) {
        double value = DoubleArgumentType.getDouble(ctx, "value");
        PaintballArenaData data = PaintballArenaData.get(ctx.getSource().getServer());
        // Only the radius changes, and center and dimension keep their stored values; unlike arena
        // set, no menu broadcast follows.
        data.radius = value;
        data.setDirty();
        // The cast truncates for display, so a radius of 42.9 is shown as 42.
        ctx.getSource().sendSuccess(() -> Component.translatable("bloodtower.hunt.arena.radius_set", (int) value), true);
        return 1;
    }

    /**
     * Writes into the current game's settings object, so a game must exist; the key string picks
     * which field receives the value.
     */
    private static int setting(CommandContext<CommandSourceStack> ctx, String key) {
        PaintballGame game = PaintballManager.current();
        if (game == null) return fail(ctx, "bloodtower.paintball.error.none");
        int value = IntegerArgumentType.getInteger(ctx, "value");
        PaintballSettings cfg = game.settings();
        switch (key) {
            case "roundSeconds" -> cfg.roundSeconds = value;
            case "minPlayers" -> cfg.minPlayers = value;
            // Only the two literal keys registered above reach this method, so this branch returns
            // 0 without sending any message.
            default -> { return 0; }
        }
        ctx.getSource().sendSuccess(() -> Component.translatable("bloodtower.hunt.setting_set", key, value), true);
        return 1;
    }

    /**
     * Shared refusal helper: it sends the translation key as a failure message and returns the
     * same 0 that the other refusal paths return.
     */
    static int fail(CommandContext<CommandSourceStack> ctx, String key) {
        ctx.getSource().sendFailure(Component.translatable(key));
        return 0;
    }
}
