/*
 * Checks and applies a purchase. Role, life, ownership and credits are checked in that order, and
 * the first failure returns a refusal message. On success the credits are deducted and the charges
 * are set. If the buyer is online, a non-passive item is placed in their inventory, with a message
 * and a sound.
 */
package com.belrovio.bloodtower.harpy;

import com.belrovio.bloodtower.BloodTowerItems;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;

/** Buying. Explicit purchases only. */
public final class HarpyShopService {

    private HarpyShopService() {}

    /** Returns a refusal message, or null on success. */
    public static Component buy(HarpyGame game, HarpyPlayer p, HarpyShopItem item) {
        if (!p.isKiller()) return Component.translatable("bloodtower.harpy.shop.wrong_side");
        if (!p.alive) return Component.translatable("bloodtower.harpy.shop.dead");
        // An item can be bought once per player: consume keeps the map key when the charges reach
        // zero, so a spent gadget still counts as owned.
        if (p.owns(item)) return Component.translatable("bloodtower.harpy.shop.already");
        if (p.credits < item.price) {
            // For example, a price of 40 against 25 credits is refused, and the message carries 40
            // and 25.
            return Component.translatable("bloodtower.harpy.shop.poor", item.price, p.credits);
        }
        p.credits -= item.price;
        // Game state changes even when the buyer is offline; in that case no item is handed out.
        p.owned.put(item, item.charges);
        ServerPlayer sp = game.online(p.uuid);
        if (sp != null) {
            // Passive items need no inventory item.
            if (!item.passive) grant(sp, item);
            sp.sendSystemMessage(Component.translatable("bloodtower.harpy.shop.bought",
                    Component.translatable(item.nameKey()), p.credits));
            sp.playNotifySound(SoundEvents.NOTE_BLOCK_BELL.value(),
                    SoundSource.MASTER, 0.6f, 1.4f);
        }
        return null;
    }

    /** Puts the gadget into the first free hotbar slot (1–8); a full hotbar falls back to the inventory. */
    private static void grant(ServerPlayer sp, HarpyShopItem item) {
        var stack = new ItemStack(BloodTowerItems.HARPY_GADGETS.get(item).get());
        // Slot 0 is skipped, so only hotbar slots 1 to 8 are tried.
        for (int slot = 1; slot <= 8; slot++) {
            if (sp.getInventory().getItem(slot).isEmpty()) {
                sp.getInventory().setItem(slot, stack);
                // Pushes the changed slot to the client right away.
                sp.containerMenu.broadcastChanges();
                return;
            }
        }
        sp.getInventory().add(stack);
        sp.containerMenu.broadcastChanges();
    }
}
