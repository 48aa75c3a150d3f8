/*
 * Builds the /traque command tree and maps each literal to a static handler. Most handlers read
 * the single live hunt from HuntManager.current(), act on it or on one of its players, and then
 * call HuntMenuService.broadcast so every client gets fresh menu state. Commands that need a
 * player get the sender with getPlayerOrException, which throws a command syntax exception when
 * the source is not a player, such as the server console. Every failure path returns 0 after
 * sending a translated error, and success returns 1. The arena commands write persistent
 * ArenaData, while the settings commands change only the live game's HuntSettings.
 */
package com.belrovio.bloodtower.hunt;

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
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * {@code /traque} — the hunt round from chat. Lobby, shop, variant and points
 * commands are open to every player; cancel, the loot commands (handed out
 * through {@link SandboxItems}), arena setup and settings are op-only.
 */
@EventBusSubscriber(modid = "bloodtower")
public final class HuntCommands {

    /**
     * Tab completion for item arguments, offering the id of every ShopItem constant. Suggestions
     * do not restrict what can be typed, so handlers still resolve the word with ShopItem.byId and
     * reject null.
     */
    static final SuggestionProvider<CommandSourceStack> ITEMS =
            (ctx, builder) -> SharedSuggestionProvider.suggest(Arrays.stream(ShopItem.values()).map(i -> i.id), builder);

    /**
     * Tab completion for the variant argument, offering every HuntVariant id. The typed word is
     * still checked with HuntVariant.byId in setVariant.
     */
    static final SuggestionProvider<CommandSourceStack> VARIANTS =
            (ctx, builder) -> SharedSuggestionProvider.suggest(Arrays.stream(HuntVariant.values()).map(v -> v.id), builder);

    /**
     * Holds only static handlers and suggestion providers, so it is never instantiated.
     */
    private HuntCommands() {
    }

    /**
     * The class-level EventBusSubscriber annotation delivers RegisterCommandsEvent here, and the
     * whole tree is registered in one dispatcher call.
     */
    @SubscribeEvent
    static void register(RegisterCommandsEvent event) {
        // A requires(hasPermission(2)) on a branch hides and blocks that whole subtree for sources
        // below permission level 2. The numeric argument ranges are enforced by the parser before
        // any handler runs. For example, /traque arena radius 5 is rejected because the minimum is
        // 10, and /traque settings shopSeconds 0 is accepted.
        event.getDispatcher().register(Commands.literal("traque")
                // The entry point: a bare /traque opens the lobby.
                .executes(HuntCommands::openLobbyMenu)

                // menu/create/join/leave/start are open to everyone.
                .then(Commands.literal("menu").executes(HuntCommands::openShopMenu))
                .then(Commands.literal("create").executes(HuntCommands::create))
                .then(Commands.literal("join").executes(HuntCommands::join))
                .then(Commands.literal("leave").executes(HuntCommands::leave))
                .then(Commands.literal("start").executes(HuntCommands::start))
                // The cancel aborts the round, so it is op-only.
                .then(Commands.literal("cancel").requires(src -> src.hasPermission(2)).executes(HuntCommands::cancel))
                .then(Commands.literal("shop").executes(HuntCommands::shop))
                .then(Commands.literal("buy")
                        .then(Commands.argument("item", StringArgumentType.word()).suggests(ITEMS)
                                .executes(HuntCommands::buy)))
                .then(Commands.literal("variant").executes(HuntCommands::listVariants)
                        .then(Commands.argument("id", StringArgumentType.word()).suggests(VARIANTS)
                                .executes(HuntCommands::setVariant)))
                .then(Commands.literal("points").executes(HuntCommands::points))

                // Loot commands — op-gated; items come from SandboxItems.
                .then(Commands.literal("give").requires(src -> src.hasPermission(2))
                        .then(Commands.literal("all").executes(ctx -> giveAll(ctx, null))
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(ctx -> giveAll(ctx, "player"))))
                        .then(Commands.argument("item", StringArgumentType.word()).suggests(ITEMS)
                                .executes(ctx -> give(ctx, null))
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(ctx -> give(ctx, "player")))))
                .then(Commands.literal("sandbox").requires(src -> src.hasPermission(2))
                        .then(Commands.literal("clear").executes(HuntCommands::sandboxClear))
                        .then(Commands.literal("status").executes(HuntCommands::sandboxStatus)))

                .then(Commands.literal("arena").requires(src -> src.hasPermission(2))
                        .then(Commands.literal("set").executes(HuntCommands::arenaSet))
                        .then(Commands.literal("show").executes(HuntCommands::arenaShow))
                        .then(Commands.literal("radius")
                                .then(Commands.argument("value", DoubleArgumentType.doubleArg(10, 500))
                                        .executes(HuntCommands::arenaRadius))))

                // Ops tuning, applied to the current game.
                .then(Commands.literal("settings").requires(src -> src.hasPermission(2))
                        .then(Commands.literal("huntSeconds").then(Commands.argument("value", IntegerArgumentType.integer(30, 3600)).executes(ctx -> setting(ctx, "huntSeconds"))))
                        .then(Commands.literal("hidingSeconds").then(Commands.argument("value", IntegerArgumentType.integer(5, 120)).executes(ctx -> setting(ctx, "hidingSeconds"))))
                        .then(Commands.literal("shopSeconds").then(Commands.argument("value", IntegerArgumentType.integer(0, 300)).executes(ctx -> setting(ctx, "shopSeconds"))))
                        .then(Commands.literal("minPlayers").then(Commands.argument("value", IntegerArgumentType.integer(1, 30)).executes(ctx -> setting(ctx, "minPlayers"))))
                        .then(Commands.literal("minRadius").then(Commands.argument("value", IntegerArgumentType.integer(4, 200)).executes(ctx -> setting(ctx, "minRadius"))))
                )

                // Debug scenario tree — see HuntDebug.
                .then(HuntDebug.tree()));
    }

    /** A bare /traque: never mutates — it sends the menu state and opens the lobby screen. */
    private static int openLobbyMenu(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer sp = ctx.getSource().getPlayerOrException();
        // Pushes the current menu state to this player before asking the client to open the lobby
        // screen. The order means the state goes out first on the same connection.
        HuntMenuService.sendTo(sp);
        PacketDistributor.sendToPlayer(sp, new OpenGuiPayload("hunt_lobby"));
        return 1;
    }

    /**
     * Works like the bare command but opens the shop screen. It does not require a running game or
     * that the sender is taking part.
     */
    private static int openShopMenu(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer sp = ctx.getSource().getPlayerOrException();
        HuntMenuService.sendTo(sp);
        PacketDistributor.sendToPlayer(sp, new OpenGuiPayload("hunt_shop"));
        return 1;
    }

    private static int create(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer sp = ctx.getSource().getPlayerOrException();
        // Only one hunt may exist at a time. A non-null create result means success, and a null
        // result is reported as the other game mode running.
        if (HuntManager.current() != null) return fail(ctx, "bloodtower.hunt.error.exists");
        if (HuntManager.create(sp) == null) return fail(ctx, "bloodtower.hunt.error.clocktower_running");
        // The confirmation goes only to the sender (allowLogging false). The broadcast that
        // follows then refreshes everyone's menu.
        ctx.getSource().sendSuccess(() -> Component.translatable("bloodtower.hunt.created").withStyle(ChatFormatting.GREEN), false);
        HuntMenuService.broadcast(sp.getServer());
        return 1;
    }

    private static int join(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer sp = ctx.getSource().getPlayerOrException();
        HuntGame game = HuntManager.current();
        if (game == null) return fail(ctx, "bloodtower.hunt.error.none");
        // A false result from join is reported as the round already being in progress, so that is
        // the message players see for any refusal.
        if (!game.join(sp)) return fail(ctx, "bloodtower.hunt.error.in_progress");
        HuntMenuService.broadcast(sp.getServer());
        return 1;
    }

    private static int leave(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer sp = ctx.getSource().getPlayerOrException();
        HuntGame game = HuntManager.current();
        if (game == null) return fail(ctx, "bloodtower.hunt.error.none");
        // The sender is passed by UUID without first checking that they are a participant. The
        // menu is re-broadcast whichever way leave turns out.
        game.leave(sp.getUUID());
        HuntMenuService.broadcast(sp.getServer());
        return 1;
    }

    /**
     * Does not resolve a player, so the console or a command block can also start the round.
     */
    private static int start(CommandContext<CommandSourceStack> ctx) {
        HuntGame game = HuntManager.current();
        if (game == null) return fail(ctx, "bloodtower.hunt.error.none");
        // start returns null on success, or a ready-made refusal component that is shown to the
        // sender as-is.
        Component refusal = game.start();
        if (refusal != null) {
            ctx.getSource().sendFailure(refusal);
            return 0;
        }
        HuntMenuService.broadcast(ctx.getSource().getServer());
        return 1;
    }

    private static int cancel(CommandContext<CommandSourceStack> ctx) {
        HuntGame game = HuntManager.current();
        if (game == null) return fail(ctx, "bloodtower.hunt.error.none");
        // The game is aborted before the broadcast, so clients receive the state that follows the
        // abort.
        game.abort();
        HuntMenuService.broadcast(ctx.getSource().getServer());
        return 1;
    }

    private static int shop(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer sp = ctx.getSource().getPlayerOrException();
        HuntGame game = HuntManager.current();
        if (game == null) return fail(ctx, "bloodtower.hunt.error.none");
        // The shop is only shown to participants. A null HuntPlayer means the sender is not in
        // this game.
        HuntPlayer p = game.player(sp.getUUID());
        if (p == null) return fail(ctx, "bloodtower.hunt.error.not_playing");
        ShopService.showCatalogue(game, p);
        return 1;
    }

    private static int buy(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer sp = ctx.getSource().getPlayerOrException();
        HuntGame game = HuntManager.current();
        if (game == null) return fail(ctx, "bloodtower.hunt.error.none");
        // The player and the item are both looked up before either is checked. As a result, a
        // non-participant who types an unknown id is told they are not playing, not that the item
        // is unknown.
        HuntPlayer p = game.player(sp.getUUID());
        ShopItem item = ShopItem.byId(StringArgumentType.getString(ctx, "item"));
        if (p == null) return fail(ctx, "bloodtower.hunt.error.not_playing");
        if (item == null) return fail(ctx, "bloodtower.hunt.error.unknown_item");
        // ShopService.buy returns null on success or a refusal component. On refusal the handler
        // stops before re-showing the catalogue or broadcasting.
        Component refusal = ShopService.buy(game, p, item);
        if (refusal != null) {
            ctx.getSource().sendFailure(refusal);
            return 0;
        }
        // After a successful purchase the catalogue is shown again so the buyer sees the updated
        // state. The menu broadcast then updates every client.
        ShopService.showCatalogue(game, p);
        HuntMenuService.broadcast(sp.getServer());
        return 1;
    }

    private static int points(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer sp = ctx.getSource().getPlayerOrException();
        // Points come from the server-wide PlayerEconomy store, keyed by UUID, so this works even
        // when no hunt exists.
        int points = PlayerEconomy.get(sp.getServer()).points(sp.getUUID());
        ctx.getSource().sendSuccess(() -> Component
                .translatable("bloodtower.hunt.points", points).withStyle(ChatFormatting.GOLD), false);
        return 1;
    }

    /** One shop item, for yourself or the named player. */
    private static int give(CommandContext<CommandSourceStack> ctx, String playerArg) throws CommandSyntaxException {
        // playerArg is the name of the argument node, not a player name. Null means the item goes
        // to the sender. Otherwise the player is resolved from the "player" argument, and the
        // EntityArgument lookup fails if the selector matches no player.
        ServerPlayer target = playerArg == null
                ? ctx.getSource().getPlayerOrException()
                : EntityArgument.getPlayer(ctx, playerArg);
        ShopItem item = ShopItem.byId(StringArgumentType.getString(ctx, "item"));
        // The item id is checked here as well, because the suggestions do not stop a mistyped word
        // reaching the handler.
        if (item == null) return fail(ctx, "bloodtower.hunt.error.unknown_item");

        handOver(target, item);
        // allowLogging is true, so the confirmation also goes to other operators and the server
        // log.
        ctx.getSource().sendSuccess(() -> Component.translatable("bloodtower.hunt.gave",
                Component.translatable(item.nameKey()), target.getGameProfile().getName()), true);
        return 1;
    }

    /** One of every shop item, for yourself or the named player. */
    private static int giveAll(CommandContext<CommandSourceStack> ctx, String playerArg) throws CommandSyntaxException {
        ServerPlayer target = playerArg == null
                ? ctx.getSource().getPlayerOrException()
                : EntityArgument.getPlayer(ctx, playerArg);
        // Hands out one stack per ShopItem constant in declaration order. The count in the message
        // is ShopItem.values().length, so with 6 constants it reports 6.
        for (ShopItem item : ShopItem.values()) handOver(target, item);
        ctx.getSource().sendSuccess(() -> Component.translatable("bloodtower.hunt.gave_all",
                ShopItem.values().length, target.getGameProfile().getName()), true);
        return 1;
    }

    /** One fresh item to a player's inventory, dropping on overflow. */
    private static void handOver(ServerPlayer target, ShopItem item) {
        // SandboxItems.grant builds a new stack for every call. When Inventory.add returns false
        // the stack could not be fully stored, and whatever remains in it is dropped at the
        // player's position.
        ItemStack stack = SandboxItems.grant(item);
        if (!target.getInventory().add(stack)) target.drop(stack, false);
    }

    /** Clears the free-play items and reports how many were removed. */
    private static int sandboxClear(CommandContext<CommandSourceStack> ctx) {
        // clear returns how many free-play items it removed, and that count goes into the
        // confirmation message.
        int removed = SandboxItems.clear();
        ctx.getSource().sendSuccess(() -> Component.translatable(
                "bloodtower.hunt.sandbox.cleared", removed).withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    /** Prints the free-play summary. */
    private static int sandboxStatus(CommandContext<CommandSourceStack> ctx) {
        // The summary text is sent as a literal, not a translation key, so it is shown in the same
        // words whatever the client language.
        ctx.getSource().sendSuccess(() -> Component
                .literal("free play: " + SandboxItems.summary()).withStyle(ChatFormatting.GRAY), false);
        return 1;
    }

    private static int listVariants(CommandContext<CommandSourceStack> ctx) {
        // Sends one chat line per variant: its id in aqua followed by its translated description
        // in gray. Each iteration's v is final within the loop body, which lets the lambda capture
        // it.
        for (HuntVariant v : HuntVariant.values()) {
            ctx.getSource().sendSuccess(() -> Component
                    .literal(" " + v.id + " — ").withStyle(ChatFormatting.AQUA)
                    .append(Component.translatable(v.descriptionKey()).withStyle(ChatFormatting.GRAY)), false);
        }
        return 1;
    }

    private static int setVariant(CommandContext<CommandSourceStack> ctx) {
        HuntGame game = HuntManager.current();
        if (game == null) return fail(ctx, "bloodtower.hunt.error.none");
        // The variant can only change while the game is in the LOBBY phase. Once it has started
        // the command fails.
        if (game.phase() != HuntPhase.LOBBY) return fail(ctx, "bloodtower.hunt.error.already_started");
        HuntVariant variant = HuntVariant.byId(StringArgumentType.getString(ctx, "id"));
        if (variant == null) return fail(ctx, "bloodtower.hunt.error.unknown_variant");
        game.setVariant(variant);
        // Announces the change to the game's players through game.broadcast, then refreshes all
        // menus separately.
        game.broadcast(Component.translatable("bloodtower.hunt.variant.set",
                Component.translatable(variant.key())).withStyle(ChatFormatting.AQUA));
        HuntMenuService.broadcast(ctx.getSource().getServer());
        return 1;
    }

    private static int arenaSet(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer sp = ctx.getSource().getPlayerOrException();
        // Arena data is stored per server. Setting it dirty makes the new center and dimension
        // persist across restarts.
        ArenaData data = ArenaData.get(sp.getServer());
        // Uses the sender's block position and current dimension. The radius is left unchanged,
        // and the message shows the existing radius cast to int.
        data.center = sp.blockPosition();
        data.dimension = sp.level().dimension().location();
        data.setDirty();
        ctx.getSource().sendSuccess(() -> Component.translatable("bloodtower.hunt.arena.set",
                data.center.getX(), data.center.getY(), data.center.getZ(), (int) data.radius), true);
        HuntMenuService.broadcast(sp.getServer());
        return 1;
    }

    /**
     * The parser has already limited value to 10–500. It is written to the persistent arena data
     * and, if a game exists, to that game's huntRadius too, so both agree.
     */
    private static int arenaRadius(CommandContext<CommandSourceStack> ctx) {
        double value = DoubleArgumentType.getDouble(ctx, "value");
        ArenaData data = ArenaData.get(ctx.getSource().getServer());
        data.radius = value;
        data.setDirty();
        HuntGame game = HuntManager.current();
        if (game != null) game.settings().huntRadius = value;
        // The cast truncates the value for display, so 37.8 is reported as 37 while the stored
        // radius stays 37.8.
        ctx.getSource().sendSuccess(() -> Component.translatable("bloodtower.hunt.arena.radius_set", (int) value), true);
        HuntMenuService.broadcast(ctx.getSource().getServer());
        return 1;
    }

    private static int arenaShow(CommandContext<CommandSourceStack> ctx) {
        HuntGame game = HuntManager.current();
        if (game == null) return fail(ctx, "bloodtower.hunt.error.none");
        // Uses the live game's arena, not ArenaData, so it needs a running hunt even when an arena
        // center has been saved.
        game.arena().showOutline();
        return 1;
    }

    /**
     * key is the fixed label passed by the lambdas in register. It must match one of these case
     * labels for a value to be stored.
     */
    private static int setting(CommandContext<CommandSourceStack> ctx, String key) {
        HuntGame game = HuntManager.current();
        if (game == null) return fail(ctx, "bloodtower.hunt.error.none");
        int value = IntegerArgumentType.getInteger(ctx, "value");
        // Only the live game's settings object is changed. Nothing is persisted, so a new game
        // created afterwards does not carry these values.
        HuntSettings cfg = game.settings();
        switch (key) {
            case "huntSeconds" -> cfg.huntSeconds = value;
            case "hidingSeconds" -> cfg.hidingSeconds = value;
            case "shopSeconds" -> cfg.shopSeconds = value;
            case "minPlayers" -> cfg.minPlayers = value;
            case "minRadius" -> cfg.minRadius = value;
            default -> { return 0; }
        }
        ctx.getSource().sendSuccess(() -> Component.translatable("bloodtower.hunt.setting_set", key, value), true);
        return 1;
    }

    /**
     * Shared failure path: it sends the translated error to the source and returns 0, which
     * Brigadier counts as a command that produced no result.
     */
    static int fail(CommandContext<CommandSourceStack> ctx, String key) {
        ctx.getSource().sendFailure(Component.translatable(key));
        return 0;
    }
}
