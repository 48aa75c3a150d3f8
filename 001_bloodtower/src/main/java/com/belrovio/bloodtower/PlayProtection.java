/*
 * Cancels all incoming damage and all block breaking for any player who takes part in a running
 * hunt, paintball or main game, and tells a blocked breaker why on the action bar. Both handlers
 * share one membership check that asks each game manager in turn.
 */
package com.belrovio.bloodtower;

import com.belrovio.bloodtower.game.Game;
import com.belrovio.bloodtower.game.GameManager;
import com.belrovio.bloodtower.hunt.HuntGame;
import com.belrovio.bloodtower.hunt.HuntManager;
import com.belrovio.bloodtower.paintball.PaintballGame;
import com.belrovio.bloodtower.paintball.PaintballManager;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Players taking part in a running game take no damage and cannot break
 * blocks.
 */
@EventBusSubscriber(modid = BloodTower.MODID)
public final class PlayProtection {

    private PlayProtection() {}

    /** Whether the player takes part in a running hunt, paintball or main game. */
    private static boolean inPlay(Player player) {
        // Checks the three games in order and returns at the first one that is running and
        // includes the player; a null current game means no game of that kind exists.
        HuntGame hunt = HuntManager.current();
        if (hunt != null && hunt.phase().inGame() && hunt.isParticipant(player.getUUID())) {
            return true;
        }
        PaintballGame paintball = PaintballManager.current();
        if (paintball != null && paintball.phase().inGame()
                && paintball.isParticipant(player.getUUID())) {
            return true;
        }
        Game game = GameManager.current();
        return game != null && game.phase().inGame()
                && game.player(player.getUUID()) != null;
    }

    @SubscribeEvent
    static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // The event fires for every living entity; only players pass, and cancelling drops the
        // damage whatever its source.
        if (event.getEntity() instanceof Player player && inPlay(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!inPlay(event.getPlayer())) return;
        event.setCanceled(true);
        // The true flag sends the message to the action bar, not the chat.
        if (event.getPlayer() instanceof ServerPlayer sp) {
            sp.sendSystemMessage(
                    Component.translatable("bloodtower.protect.no_break"), true);
        }
    }
}
