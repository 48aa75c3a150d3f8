/*
 * Turns server-side player input during a Harpy game into calls on HarpyGame. Melee between two
 * live participants is always cancelled and becomes either a knife kill or an innocent strike.
 * Right-clicking a gadget or the revolver uses it, right-clicking an arena door opens, locks or
 * forces it, and using a corpse entity reports it. Each hook first reads HarpyManager.current():
 * the attack and item hooks need the HUNT phase, while the door and corpse hooks only need
 * inProgress(). The knife stab depends on bladeReady, which HarpyKnifeItem sets during its wind-up
 * ticks and which is cleared here on every stab.
 */
package com.belrovio.bloodtower.harpy;

import com.belrovio.bloodtower.BloodTowerItems;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Server-side handling of the arena's special interactions: knife, revolver, gadgets,
 * corpse report, door lock. Each hook does nothing unless a Harpy game is running.
 */
@EventBusSubscriber(modid = "bloodtower")
public final class HarpyEvents {

    private HarpyEvents() {}

    /** Left-click = the knife for killers, a brawl for everyone else. Melee between live players never hurts. */
    @SubscribeEvent
    static void onAttack(AttackEntityEvent event) {
        HarpyGame game = HarpyManager.current();
        // Outside HUNT the event is not cancelled, so vanilla combat applies unchanged.
        if (game == null || game.phase() != HarpyGame.Phase.HUNT) return;
        if (!(event.getEntity() instanceof ServerPlayer attacker)) return;
        if (!(event.getTarget() instanceof ServerPlayer victim)) return;
        HarpyPlayer attackerP = game.player(attacker.getUUID());
        HarpyPlayer victimP = game.player(victim.getUUID());
        // Non-participants and dead players fall through uncancelled, so ordinary melee rules
        // still apply to them.
        if (attackerP == null || victimP == null || !attackerP.alive || !victimP.alive) return;

        // The event is cancelled before branching, so no vanilla damage passes between live
        // players, even when the knife is not ready.
        event.setCanceled(true);
        if (attackerP.isKiller()) {
            // The knife has to be wound up first; every stab disarms it again.
            if (!attackerP.bladeReady) {
                attacker.sendSystemMessage(Component.translatable("bloodtower.harpy.blade.not_ready"), true);
                return;
            }
            // The blade is disarmed before the kill, so a repeated attack cannot stab twice, and
            // the held use is ended so the wind-up must start again from zero.
            attackerP.bladeReady = false;
            attacker.stopUsingItem();
            game.knifeKill(attackerP, victimP);
        } else {
            game.innocentStrike(attackerP, victimP);
        }
    }

    /** Right-click with a shop gadget or the revolver. */
    @SubscribeEvent
    static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        HarpyGame game = HarpyManager.current();
        if (game == null || game.phase() != HarpyGame.Phase.HUNT) return;
        if (event.getLevel().isClientSide) return;
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;

        // Shop gadgets are handed to the game to be used.
        if (event.getItemStack().getItem() instanceof HarpyGadgetItem gadget) {
            event.setCanceled(true);
            game.useGadget(sp, gadget.gadget);
            return;
        }
        // Any other item in hand leaves the event untouched.
        if (!event.getItemStack().is(BloodTowerItems.HARPY_REVOLVER.get())) return;
        // From here on the event stays cancelled, so even a refused shot never triggers vanilla
        // use of the revolver.
        event.setCanceled(true);

        HarpyPlayer shooter = game.player(sp.getUUID());
        if (shooter == null || !shooter.alive) return;
        if (shooter.bulletSpent) {
            sp.sendSystemMessage(Component.translatable("bloodtower.harpy.gun.empty"), true);
            return;
        }

        // traceTarget accepts dead roster members too, and such a target is dropped silently
        // below, with no no_target message.
        ServerPlayer target = traceTarget(game, sp);
        if (target == null) {
            sp.sendSystemMessage(Component.translatable("bloodtower.harpy.gun.no_target"), true);
            return;
        }
        HarpyPlayer victim = game.player(target.getUUID());
        if (victim == null || !victim.alive) return;
        game.revolverShot(shooter, victim);
    }

    /** Nearest other player in a narrow cone along the shooter's own sightline, ≤ 40 blocks. */
    private static ServerPlayer traceTarget(HarpyGame game, ServerPlayer shooter) {
        Vec3 eye = shooter.getEyePosition();
        Vec3 look = shooter.getLookAngle();
        // The ray runs 40 blocks from the eye along the unit look vector.
        Vec3 end = eye.add(look.scale(40));
        // Block colliders stop the ray and fluids are ignored, so a wall shortens the range; on a
        // MISS the full 40-block end is kept.
        HitResult wall = shooter.level().clip(
                new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, shooter));
        Vec3 limit = wall.getType() == HitResult.Type.MISS ? end : wall.getLocation();

        ServerPlayer best = null;
        double bestDistance = Double.MAX_VALUE;
        // The search box spans from the eye to the limit and is grown by one block, so players
        // just beside the ray are still candidates; getEntities leaves out the shooter.
        AABB box = new AABB(eye, limit).inflate(1.0);
        for (var entity : shooter.level().getEntities(shooter, box)) {
            if (!(entity instanceof ServerPlayer other)) continue;
            if (game.player(other.getUUID()) == null) continue;
            Vec3 toTarget = other.getEyePosition().subtract(eye);
            double distance = toTarget.length();
            // Candidates beyond the wall, or no nearer than the best so far, are skipped, so the
            // nearest one wins.
            if (distance > eye.distanceTo(limit) || distance >= bestDistance) continue;
            // The dot product of two unit vectors is the cosine of the angle between them, so
            // 0.985 allows about 10 degrees off the sightline, measured to the target's eye. For
            // example, a player 20 blocks out may sit about 3.5 blocks to the side if it is still
            // inside the box.
            if (look.dot(toTarget.normalize()) < 0.985) continue;
            best = other;
            bestDistance = distance;
        }
        return best;
    }

    /**
     * Arena doors: right-click opens or closes, shift + right-click locks or unlocks.
     * Killers force locked doors; blocked doorways never open.
     */
    @SubscribeEvent
    static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        HarpyGame game = HarpyManager.current();
        // Unlike the combat hooks, doors react in any phase that is in progress, not only HUNT.
        if (game == null || !game.inProgress() || event.getLevel().isClientSide) return;
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        // Blocked doorways refuse everyone, including non-participants, before any role is
        // checked.
        if (game.arena().isBlockedDoor(event.getPos())) {
            event.setCanceled(true);
            sp.sendSystemMessage(Component.translatable("bloodtower.harpy.door.blocked"), true);
            return;
        }
        // A null result means the block is not an arena door, so vanilla handles the click.
        BlockPos door = game.arena().canonicalDoor(event.getPos());
        if (door == null) return;
        HarpyPlayer state = game.player(sp.getUUID());
        if (state == null || !state.alive) return;
        // The event is cancelled by default, and only the plain click on an unlocked door hands it
        // back.
        event.setCanceled(true);
        boolean locked = game.isLocked(door);
        // Forcing is checked first, so a killer on a locked door forces it even while sneaking,
        // rather than unlocking it.
        if (locked && state.isKiller()) {
            game.forceDoor(sp, door);
        } else if (locked && sp.isShiftKeyDown()) {
            game.toggleLock(sp, door);
        } else if (locked) {
            sp.sendSystemMessage(Component.translatable("bloodtower.harpy.door.is_locked"), true);
        } else {
            if (sp.isShiftKeyDown()) {
                game.toggleLock(sp, door);
                return;
            }
            // Hand the click back to vanilla for the ordinary open/close.
            event.setCanceled(false);
        }
    }

    /** Using a corpse reports it. */
    @SubscribeEvent
    static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (report(event.getEntity(), event.getTarget())) event.setCanceled(true);
    }

    /** Same for the position-specific interaction. */
    @SubscribeEvent
    static void onEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        if (report(event.getEntity(), event.getTarget())) event.setCanceled(true);
    }

    /**
     * Returns true only when the entity maps to a corpse and the corpse was reported; for any
     * other entity it returns false, so the interaction goes on normally.
     */
    private static boolean report(Player player, Entity target) {
        HarpyGame game = HarpyManager.current();
        if (game == null || !game.inProgress()) return false;
        if (player.level().isClientSide || !(player instanceof ServerPlayer sp)) return false;
        // Reporting is not gated here on the reporter being alive or in the roster.
        HarpyGame.Corpse body = game.corpseFor(target);
        if (body == null) return false;
        game.reportCorpse(sp, body);
        return true;
    }
}
