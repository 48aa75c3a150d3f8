/*
 * Shows the shop to one hunt player and carries out purchases against the PlayerEconomy points
 * store. showCatalogue filters ShopItem by the game's variant and the player's side. It then marks
 * each line as owned, buyable, too expensive or out of slots, and a buyable line carries a
 * clickable link that runs the buy command with the item id. buy repeats those checks, adds a
 * phase check, and only then debits points and grants the item. MAX_SLOTS caps the loadout size in
 * both paths.
 */
package com.belrovio.bloodtower.hunt;

import com.belrovio.bloodtower.economy.PlayerEconomy;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * Affichage du catalogue et achats du commerce (achat possible en LOBBY/SHOP).
 */
public final class ShopService {
    private ShopService() {
    }

    /** Nombre maximal d'objets dans la panoplie d'un joueur. */
    public static final int MAX_SLOTS = 2;

    /** Affiche le catalogue filtré sur le camp du joueur. */
    public static void showCatalogue(HuntGame game, HuntPlayer p) {
        // Nothing is shown when no server player is found for this UUID.
        ServerPlayer sp = game.serverPlayer(p.uuid);
        if (sp == null) return;
        PlayerEconomy data = PlayerEconomy.get(game.server());

        sp.sendSystemMessage(Component.literal(""));
        // The header shows current points and free slots; one owned item leaves 2 - 1 = 1.
        sp.sendSystemMessage(Component.translatable("bloodtower.hunt.shop.header",
                data.points(p.uuid), MAX_SLOTS - p.loadout.size())
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));

        for (ShopItem item : ShopItem.values()) {
            // Items outside the variant or not for the player's side are left out entirely. ANY on
            // either the item or the player passes buyableBy.
            if (!item.availableIn(game.variant()) || !item.buyableBy(p.role.side())) continue;
            boolean owned = p.has(item);
            boolean affordable = data.points(p.uuid) >= item.price;
            boolean room = p.loadout.size() < MAX_SLOTS;

            MutableComponent line = Component.literal(" ")
                    .append(Component.translatable(item.nameKey())
                            .withStyle(owned ? ChatFormatting.DARK_GRAY : ChatFormatting.AQUA))
                    .append(Component.literal(" — " + item.price + " ")
                            .withStyle(affordable ? ChatFormatting.GRAY : ChatFormatting.DARK_RED));
            // Owned comes first; otherwise the buy link appears only when the item is affordable
            // and a slot is free. With 30 points, a 45-point item and one slot used, the line
            // reads too expensive; with no slot left, it reads no slot even when affordable.
            if (owned) {
                line.append(Component.translatable("bloodtower.hunt.shop.owned")
                        .withStyle(ChatFormatting.DARK_GREEN));
            } else if (affordable && room) {
                line.append(Component.translatable("bloodtower.hunt.shop.buy")
                        .withStyle(style -> style.withColor(ChatFormatting.GREEN).withBold(true)
                                .withClickEvent(new ClickEvent(
                                        ClickEvent.Action.RUN_COMMAND,
                                        "/traque buy " + item.id))
                                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                                        Component.translatable(item.descKey())))));
            } else {
                line.append(Component.translatable(room ? "bloodtower.hunt.shop.too_expensive"
                        : "bloodtower.hunt.shop.no_slot").withStyle(ChatFormatting.DARK_GRAY));
            }
            sp.sendSystemMessage(line);
        }
        sp.sendSystemMessage(Component.translatable("bloodtower.hunt.shop.footer")
                .withStyle(ChatFormatting.DARK_GRAY));
    }

    /** Achat effectif : débite les points du joueur ; renvoie null si l'achat réussit, sinon le message d'erreur. */
    public static Component buy(HuntGame game, HuntPlayer p, ShopItem item) {
        // Checks run in a fixed order and return the first failure, so points are spent only after
        // the phase, variant, side, duplicate and slot checks pass; the catalogue itself never
        // checks the phase.
        if (game.phase() != HuntPhase.SHOP && game.phase() != HuntPhase.LOBBY) {
            return Component.translatable("bloodtower.hunt.shop.closed");
        }
        if (!item.availableIn(game.variant())) {
            return Component.translatable("bloodtower.hunt.shop.unavailable");
        }
        if (!item.buyableBy(p.role.side())) {
            return Component.translatable("bloodtower.hunt.shop.wrong_side");
        }
        if (p.has(item)) {
            return Component.translatable("bloodtower.hunt.shop.already");
        }
        if (p.loadout.size() >= MAX_SLOTS) {
            return Component.translatable("bloodtower.hunt.shop.no_slot_error", MAX_SLOTS);
        }
        PlayerEconomy data = PlayerEconomy.get(game.server());
        // A false return from spend is the failure case; the message quotes the price and the
        // points the player still has.
        if (!data.spend(p.uuid, item.price)) {
            return Component.translatable("bloodtower.hunt.shop.broke", item.price, data.points(p.uuid));
        }
        // The item is granted only after the debit succeeded.
        p.grant(item);
        ServerPlayer sp = game.serverPlayer(p.uuid);
        // With no server player found, the debit and grant still stand; only the message and sound
        // are skipped.
        if (sp != null) {
            sp.sendSystemMessage(Component.translatable("bloodtower.hunt.shop.bought",
                    Component.translatable(item.nameKey()), data.points(p.uuid))
                    .withStyle(ChatFormatting.GREEN));
            sp.playNotifySound(SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.MASTER, 0.6f, 1.4f);
        }
        game.log("buy " + item.id + " by " + p.name);
        // Null signals success; any non-null result is the refusal message.
        return null;
    }
}
