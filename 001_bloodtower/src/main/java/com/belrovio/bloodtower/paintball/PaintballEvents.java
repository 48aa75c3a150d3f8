/*
 * Hooks player right-click events so that item use in a running match is routed to the match's
 * item handler, and participants cannot use blocks during a round. Item use is handled only for
 * participants while the phase is ROUND. The event is cancelled first, then a gun fires or a
 * recognised shop item activates. Any throwable is logged and reported to the player.
 */
package com.belrovio.bloodtower.paintball;

import com.belrovio.bloodtower.BloodTower;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Item use and block interaction hooks for paintball matches.
 */
@EventBusSubscriber(modid = "bloodtower")
public final class PaintballEvents {

    private PaintballEvents() {}

    @SubscribeEvent
    static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        PaintballGame g = PaintballManager.current();
        if (g == null || !(event.getEntity() instanceof ServerPlayer sp)) return;
        PaintballPlayer p = g.player(sp.getUUID());
        if (p == null || g.phase() != PaintballPhase.ROUND) return;

        ItemStack stack = event.getItemStack();
        // Cancelling before dispatch means normal item use is suppressed even when the stack is
        // unrecognised or activation throws.
        event.setCanceled(true);
        try {
            // The gun check comes first and returns, so a gun stack is never also treated as a
            // shop item.
            if (PaintballItems.isGun(stack)) {
                g.items().fireGun(p, sp);
                return;
            }
            PaintballShopItem item = PaintballItems.itemOf(stack);
            if (item != null) g.items().activate(p, sp, item);
        } catch (Throwable t) {
            // Never let a bad activation take the server/tick loop down with it.
            BloodTower.LOGGER.error("[paintball] item use failed for {}", p.name, t);
            sp.sendSystemMessage(Component.translatable("bloodtower.hunt.item.failed"), true);
        }
    }

    /** Cancels block interaction for participants while a round runs. */
    @SubscribeEvent
    static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        PaintballGame g = PaintballManager.current();
        if (g == null || !(event.getEntity() instanceof ServerPlayer sp)) return;
        // Block interaction is blocked only for participants during ROUND. Other players and other
        // phases are left alone.
        if (g.phase() == PaintballPhase.ROUND && g.isParticipant(sp.getUUID())) {
            event.setCanceled(true);
        }
    }

}
