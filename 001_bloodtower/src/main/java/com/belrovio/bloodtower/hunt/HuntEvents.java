package com.belrovio.bloodtower.hunt;

import com.belrovio.bloodtower.BloodTower;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Interaction handling for the hunt. During a match, participants' item and
 * block right-clicks are cancelled unless a shop item is used, and attacks are
 * resolved by the game instead of vanilla combat. Outside a match, shop items
 * go through the sandbox.
 */
@EventBusSubscriber(modid = "bloodtower")
public final class HuntEvents {

    private HuntEvents() {}

    @SubscribeEvent
    static void onRightClickItem(final PlayerInteractEvent.RightClickItem event) {
        // Only server players are handled, so on the logical client the event passes through
        // untouched.
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;

        final ItemStack stack = event.getItemStack();
        final ShopItem item = HuntItems.itemOf(stack);
        final HuntGame game = HuntManager.current();

        final HuntPlayer p = game == null ? null : game.player(sp.getUUID());
        // A registered player outside the in-game phase takes the sandbox path below, the same as
        // a non-player.
        final boolean inMatch = game != null && game.phase().inGame() && p != null;

        if (inMatch) {
            // In-match with no shop item in hand: cancel the use of any
            // non-empty stack.
            if (item == null) {
                // An empty hand is left alone. Any other non-shop stack cannot be used during a
                // match.
                if (!stack.isEmpty()) event.setCanceled(true);
                return;
            }
            // In-match shop item: handled by the match's item logic.
            event.setCanceled(true);
            try {
                game.items().activate(p, sp, item);
            } catch (final Throwable t) {
                // Never let one item's bug kill the handler for everything after it.
                BloodTower.LOGGER.error("[traque] item {} failed for {}", item.id, p.name, t);
                sp.sendSystemMessage(Component.translatable("bloodtower.hunt.item.failed"), true);
            }
            return;
        }

        // No match running (or this player isn't playing): only shop items
        // do something, through the sandbox.
        if (item == null) return;
        // Cancel before activating, so vanilla use is already blocked even if the sandbox throws.
        event.setCanceled(true);
        try {
            SandboxItems.activate(sp, item);
        } catch (final Throwable t) {
            BloodTower.LOGGER.error("[traque] sandbox item {} failed for {}", item.id, sp.getGameProfile().getName(), t);
            sp.sendSystemMessage(Component.translatable("bloodtower.hunt.item.failed"), true);
        }
    }

    @SubscribeEvent
    static void onRightClickBlock(final PlayerInteractEvent.RightClickBlock event) {
        final HuntGame game = HuntManager.current();
        if (game == null) return;
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        // Participants cannot use any block during play, whatever they hold. Non-participants keep
        // normal behaviour.
        if (game.phase().inGame() && game.isParticipant(sp.getUUID())) event.setCanceled(true);
    }

    @SubscribeEvent
    static void onAttack(final AttackEntityEvent event) {
        final HuntGame game = HuntManager.current();
        if (game == null) return;
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        final HuntPlayer attacker = game.player(sp.getUUID());
        // Non-participants, and anyone outside the in-game phase, keep vanilla combat.
        if (attacker == null || !game.phase().inGame()) return;

        // Participants never deal vanilla damage; hits are resolved manually.
        event.setCanceled(true);

        // Hits on mobs or non-participants are still cancelled but have no effect.
        if (!(event.getTarget() instanceof ServerPlayer targetPlayer)) return;
        final HuntPlayer target = game.player(targetPlayer.getUUID());
        if (target == null) return;

        // Same-side hits, and any pairing without one hunter and one hider, do nothing.
        if (attacker.role.hunts() && target.role.hides()) {
            game.strike(attacker, target);
        } else if (attacker.role.hides() && target.role.hunts()) {
            kryptoniteHit(game, attacker, target, targetPlayer, sp);
        }
    }

    private static void kryptoniteHit(final HuntGame game, final HuntPlayer attacker, final HuntPlayer seeker,
                                      final ServerPlayer seekerPlayer, final ServerPlayer attackerPlayer) {
        // A seeker only takes kryptonite hits while standing inside a kryptonite zone.
        if (!game.items().inKryptonite(seekerPlayer.position())) {
            attackerPlayer.sendSystemMessage(Component.translatable("bloodtower.hunt.kryptonite.immune"), true);
            return;
        }
        // The count rises before the threshold test, so the tenth hit eliminates: hits 1 to 9
        // report "n/10".
        seeker.kryptoniteHits++;
        seekerPlayer.playNotifySound(SoundEvents.ANVIL_LAND,
                SoundSource.MASTER, 0.5F, 1.5F);
        attackerPlayer.sendSystemMessage(Component.translatable(
                "bloodtower.hunt.kryptonite.hit", seeker.kryptoniteHits, 10), true);
        if (seeker.kryptoniteHits < 10) return;

        // The seeker is down: out of the match as a spectator, inventory wiped.
        attacker.killedSeeker = true;
        seeker.role = HuntPlayer.Role.SPECTATOR;
        seekerPlayer.getInventory().clearContent();
        seekerPlayer.setGameMode(GameType.SPECTATOR);
        // Sync the cleared inventory to the client.
        seekerPlayer.containerMenu.broadcastChanges();
        game.broadcast(Component.translatable("bloodtower.hunt.kryptonite.killed", attacker.name, seeker.name)
                .withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD));
        game.log("seeker " + seeker.name + " killed by kryptonite (" + attacker.name + ")");
        // No seekers left: end the match.
        if (game.seekers().isEmpty()) game.finish(false);
    }
}
