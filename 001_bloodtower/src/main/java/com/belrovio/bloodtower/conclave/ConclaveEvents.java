package com.belrovio.bloodtower.conclave;

import com.belrovio.bloodtower.game.Game;
import com.belrovio.bloodtower.game.GameManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Routes the Conclave's inputs: attacks between participants become prowl
 * strikes, and interactions with clue entities reach the ClueManager.
 */
@EventBusSubscriber(modid = "bloodtower")
public final class ConclaveEvents {

    private ConclaveEvents() {}

    @SubscribeEvent
    static void onAttack(AttackEntityEvent event) {
        Game game = GameManager.current();
        // Attacks are intercepted whenever Conclave is enabled in game, whether or not
        // investigation is on.
        if (game == null || !game.settings().conclave.enabled || !game.phase().inGame()) return;
        if (!(event.getEntity() instanceof ServerPlayer attacker)) return;
        if (!(event.getTarget() instanceof ServerPlayer target)) return;
        // Attacks involving a non-participant go through untouched.
        if (!game.isParticipant(attacker.getUUID()) || !game.isParticipant(target.getUUID())) return;

        // The attack itself is cancelled; the prowl handles the strike.
        event.setCanceled(true);
        game.conclave().prowl().strike(attacker, target);
    }

    @SubscribeEvent
    static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        Game game = GameManager.current();
        if (game != null && event.getEntity() instanceof ServerPlayer sp) game.conclave().prowl().onLogout(sp);
    }

    @SubscribeEvent
    static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // One click can raise both interact events, once per hand. The throttle keeps that to a
        // single interaction.
        if (handleClue(event.getEntity(), event.getTarget())) event.setCanceled(true);
    }

    @SubscribeEvent
    static void onEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        if (handleClue(event.getEntity(), event.getTarget())) event.setCanceled(true);
    }

    private static boolean handleClue(Player player, Entity target) {
        // Only the server handles clues, so the client's event is never cancelled here.
        if (player.level().isClientSide || !(player instanceof ServerPlayer sp)) return false;
        Game game = GameManager.current();
        if (game == null || !game.settings().conclave.investigationActive()) return false;
        Clue clue = game.conclave().clues().clueFor(target);
        if (clue == null) return false;
        // Throttle to one examination every 5 ticks per player. A stored tick later than now is
        // from an earlier server and is stale.
        int tick = sp.server.getTickCount();
        Integer last = lastInteractTick.get(sp.getUUID());
        if (last == null || tick - last >= 5 || last > tick) {
            lastInteractTick.put(sp.getUUID(), tick);
            game.conclave().clues().interact(sp, clue);
        }
        // A throttled click is still cancelled, so it does not fall through to normal interaction.
        return true;
    }

    /**
     * Static and never cleared, so it outlives a single game and server. It is keyed only by player.
     */
    private static final Map<UUID, Integer> lastInteractTick = new HashMap<>();

    /** The dagger cannot be dropped. */
    @SubscribeEvent
    static void onItemToss(ItemTossEvent event) {
        // Any dagger is kept from being dropped, whether or not a game is running.
        if (event.getEntity().getItem().getItem() instanceof DaggerItem) {
            event.setCanceled(true);
            event.getPlayer().getInventory().add(event.getEntity().getItem());
        }
    }
}
