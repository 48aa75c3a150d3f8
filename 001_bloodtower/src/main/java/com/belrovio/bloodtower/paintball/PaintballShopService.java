package com.belrovio.bloodtower.paintball;

import com.belrovio.bloodtower.economy.PlayerEconomy;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/** Turns a shop press into a bought item + points spent. */
public final class PaintballShopService {

    private PaintballShopService() {}

    /** Loadout slots per player; a third purchase is refused. */
    public static final int MAX_SLOTS = 2;

    /**
     * Sells {@code item} to {@code p}: charges their bank, adds it to their
     * loadout, and returns null on success or the refusal message.
     */
    public static Component buy(PaintballGame game, PaintballPlayer p,
                                PaintballShopItem item) {
        // Buying is open only in LOBBY and SHOP.
        if (game.phase() != PaintballPhase.SHOP && game.phase() != PaintballPhase.LOBBY) {
            return Component.translatable("bloodtower.paintball.shop.closed");
        }
        // Duplicate and slot checks come before spending, so these refusals never cost points.
        if (p.has(item)) {
            return Component.translatable("bloodtower.hunt.shop.already");
        }
        if (p.loadout.size() >= MAX_SLOTS) {
            return Component.translatable("bloodtower.hunt.shop.no_slot_error",
                    MAX_SLOTS);
        }
        PlayerEconomy data = PlayerEconomy.get(game.server());
        // When spend fails, nothing is granted and the message shows the price and the current
        // balance.
        if (!data.spend(p.uuid, item.price)) {
            return Component.translatable("bloodtower.hunt.shop.broke",
                    item.price, data.points(p.uuid));
        }
        // Granted only after the points were spent.
        p.grant(item);
        ServerPlayer sp = game.serverPlayer(p.uuid);
        // Offline buyers still get the item; only the message and sound are skipped.
        if (sp != null) {
            sp.sendSystemMessage(Component.translatable("bloodtower.hunt.shop.bought",
                    Component.translatable(item.nameKey()), data.points(p.uuid))
                    .withStyle(ChatFormatting.GREEN));
            sp.playNotifySound(SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.MASTER,
                    0.6F, 1.4F);
        }
        game.log("buy " + item.id + " by " + p.name);
        return null;
    }
}
