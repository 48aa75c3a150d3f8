/*
 * Runs the Imp's night kill as a timed walk through the town square, or else as a menu prompt.
 * begin stores the continuation, then either falls back to the menu or makes the Imp invisible,
 * swaps a dagger into the held slot, strips armor and starts the trace recorder. tick is called
 * while active: it samples the position every 10 ticks, keeps the Imp inside the square and lets a
 * readied blade strike. onDaggerHeld and onDaggerReleased ready or drop the blade, and strike
 * hands the kill to the deaths system. Prowl endings call restore to undo the setup, then complete
 * to run the continuation once, while abort discards it.
 */
package com.belrovio.bloodtower.conclave;

import com.belrovio.bloodtower.BloodTower;
import com.belrovio.bloodtower.BloodTowerItems;
import com.belrovio.bloodtower.game.Game;
import com.belrovio.bloodtower.game.PlayerMarkers;
import com.belrovio.bloodtower.game.PlayerState;
import com.belrovio.bloodtower.game.prompt.PromptKind;
import com.belrovio.bloodtower.net.PromptPayload;
import com.belrovio.bloodtower.zone.ZoneData;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Imp prowl: the Imp walks the town square invisible with a dagger, leaving a sampled trace.
 * Holding the dagger readies the blade; a readied blade strikes the nearest living player in
 * front of the Imp on contact. Without a live prowl the kill falls back to a night menu.
 */
public final class ProwlManager {
    private static final int ESCAPE_TICKS = 60; // 3s of trace after the kill
    /**
     * Upper bound on post-strike ticks, so the prowl still ends if the kill callback never sets
     * deathResolved.
     */
    private static final int GUARD_TICKS = 600;

    private final Game game;

    private boolean active = false;
    @Nullable private UUID prowler;
    /**
     * Runs once the kill step is over; continued makes complete run it at most once per begin, and
     * abort sets continued so it is skipped.
     */
    @Nullable private Runnable continuation;
    private boolean continued = false;
    private int ticksLeft = 0;

    /**
     * Set only by onDaggerHeld after the windup; cleared on release, on strike and in restore.
     */
    private boolean bladeReady = false;
    /**
     * Once true, tick stops the timer and bounds and only counts down the escape and guard
     * windows.
     */
    private boolean struck = false;
    private boolean deathResolved = false;
    private int escapeTicks = 0;
    private int guardTicks = 0;
    private boolean decoyUsed = false;

    /**
     * Hotbar slot the dagger replaced and a copy of its former item; -1 means nothing is waiting
     * to be put back.
     */
    private int savedSlot = -1;
    private ItemStack savedStack = ItemStack.EMPTY;
    private final List<ItemStack> savedArmor = new ArrayList<>();

    public ProwlManager(Game game) {
        this.game = game;
    }

    public boolean isProwler(UUID id) {
        return active && id.equals(prowler);
    }

    public boolean bladeReady() {
        return bladeReady;
    }

    // ---- start ----

    public void begin(PlayerState imp, Runnable continuation) {
        // Stored before the checks below so that the fallback path's complete still runs it.
        this.continuation = continuation;
        this.continued = false;
        this.decoyUsed = false;

        ServerPlayer sp = game.serverPlayer(imp.uuid);
        ConclaveSettings cfg = game.settings().conclave;
        // Nothing has been set up yet at this point, so the menu can take over without calling
        // restore.
        if (sp == null || game.isSimulated() || !cfg.prowlActive()) {
            fallbackMenu(imp);
            return;
        }

        active = true;
        prowler = imp.uuid;
        ticksLeft = game.settings().ticks(cfg.prowlSeconds);
        bladeReady = false;
        struck = false;
        deathResolved = false;
        escapeTicks = 0;
        guardTicks = 0;

        // The route starts at the Imp's current position and any earlier trace is cleared.
        game.conclave().traces().beginProwl(sp.position());
        hideNameTags();
        // active is already true here, so if any step below throws, restore undoes the partial
        // setup and clears the flag before the menu runs.
        try {
            // Clears the darkness and slowness that restore gives at night, which would otherwise
            // hinder the prowl.
            sp.removeEffect(MobEffects.DARKNESS);
            sp.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
            // The effects outlast the prowl by 400 ticks, so they are still present when restore
            // removes them; a 1200-tick prowl gives 1600.
            int durationTicks = ticksLeft + 400;
            sp.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, durationTicks, 0, false, false));
            sp.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, durationTicks, 0, false, false));
            giveDagger(sp);
        } catch (Throwable t) {
            BloodTower.LOGGER.error("Prowl setup failed", t);
            restore();
            fallbackMenu(imp);
            return;
        }

        sp.sendSystemMessage(Component.translatable("bloodtower.conclave.prowl.begin"));
        if (game.settings().conclave.investigationActive()) {
            sp.sendSystemMessage(Component.translatable("bloodtower.conclave.prowl.warn_path"));
        }
        sp.sendSystemMessage(Component.translatable("bloodtower.conclave.prowl.roster", seatRoster()));
        sp.playNotifySound(SoundEvents.WITHER_SPAWN, SoundSource.MASTER, 0.35f, 1.6f);
    }

    private String seatRoster() {
        StringBuilder sb = new StringBuilder();
        for (PlayerState p : game.playersInSeatOrder()) {
            if (sb.length() > 0) sb.append(", ");
            // Seats are shown 1-based, so seat 0 appears as "1=name".
            sb.append(p.seat + 1).append('=').append(p.name);
        }
        return sb.toString();
    }

    // ---- the prowl ----

    public void tick() {
        if (!active) return;
        ServerPlayer sp = prowler == null ? null : game.serverPlayer(prowler);
        // An offline Imp, or a null prowler, ends the prowl from here.
        if (sp == null) {
            // Imp disconnected mid-prowl (onLogout gave his items back). Restore first, then fall
            // back to the menu.
            PlayerState imp = prowler == null ? null : game.player(prowler);
            restore();
            // After a strike the kill is already made; only an unstruck prowl falls back.
            if (imp != null && !struck) {
                fallbackMenu(imp);
            } else {
                complete();
            }
            return;
        }

        // After the strike the trace recorder files samples under the escape list, because
        // markStrike has already run.
        if (struck) { // they can still linger and trace a little
            guardTicks++;
            if (escapeTicks > 0) {
                escapeTicks--;
                // Decrementing from 60 samples at 50, 40, 30, 20, 10 and 0, which is six escape
                // points.
                if (escapeTicks % 10 == 0) game.conclave().traces().sample(sp.position());
            }
            // Normal exit needs both the death callback and a spent escape window; the guard
            // covers a callback that never comes.
            if ((deathResolved && escapeTicks <= 0) || guardTicks > GUARD_TICKS) {
                restore();
                complete();
            }
            return;
        }

        ticksLeft--;
        // Samples when the remaining count is a multiple of 10; the recorder skips points within 2
        // blocks of the last one.
        if (ticksLeft % 10 == 0) game.conclave().traces().sample(sp.position());

        enforceBounds(sp);
        if (bladeReady) {
            strikeOnContact(sp);
            // A strike switches the prowl to its escape phase, so the timer and expiry below must
            // not run this tick.
            if (struck) return;
        }
        // Every 20 ticks the action bar shows whole seconds left, e.g. 340 ticks shows 17.
        if (ticksLeft % 20 == 0) {
            sp.sendSystemMessage(Component.translatable("bloodtower.conclave.prowl.timer", ticksLeft / 20,
                    bladeReady ? Component.translatable("bloodtower.conclave.blade.ready")
                            : Component.translatable("bloodtower.conclave.blade.sheathed")), true);
        }
        // Running out of time without a strike hands the kill to the menu.
        if (ticksLeft <= 0) {
            PlayerState imp = game.player(prowler);
            restore();
            if (imp != null) {
                fallbackMenu(imp);
            } else {
                complete();
            }
        }
    }

    /** The prowl area is the town square; wander out and you are put back inside. */
    private void enforceBounds(ServerPlayer sp) {
        ZoneData zones = ZoneData.get(game.server());
        if (zones.townSquareCenter == null) return;
        // The centre uses the player's own Y, so only horizontal distance is measured.
        Vec3 center = new Vec3(zones.townSquareCenter.getX() + 0.5, sp.getY(), zones.townSquareCenter.getZ() + 0.5);
        double radius = zones.prowlRadius();
        Vec3 offset = sp.position().subtract(center);
        double distance = Math.sqrt(offset.x * offset.x + offset.z * offset.z);
        if (distance <= radius) return;
        // Pull them back to just inside the boundary instead of yanking them to the centre.
        Vec3 inside = center.add(offset.multiply(radius * 0.9 / distance, 0, radius * 0.9 / distance));
        ServerLevel level = zones.level(game.server());
        // The offset is scaled to 90% of the radius: with radius 20 and distance 25 the Imp lands
        // 18 blocks out along the same direction.
        sp.teleportTo(level, inside.x, sp.getY(), inside.z, sp.getYRot(), sp.getXRot());
        sp.sendSystemMessage(Component.translatable("bloodtower.conclave.prowl.bounds"), true);
    }

    // ---- the strike ----

    public void onDaggerHeld(ServerPlayer sp, int heldTicks) {
        if (!isProwler(sp.getUUID()) || struck) return;
        ConclaveSettings cfg = game.settings().conclave;
        // The sound and message fire only on the transition to ready, not on every later held
        // tick.
        if (!bladeReady && heldTicks >= cfg.daggerWindupTicks) {
            bladeReady = true;
            sp.playNotifySound(SoundEvents.ANVIL_LAND, SoundSource.MASTER, 0.18f, 2.0f);
            sp.sendSystemMessage(Component.translatable("bloodtower.conclave.blade.ready"), true);
        }
        // Holding past the maximum forces a release, which drops the blade, so the Imp must hold
        // again and wait through the windup.
        if (heldTicks >= cfg.daggerMaxHoldTicks) {
            sp.stopUsingItem();
            onDaggerReleased(sp);
        }
    }

    public void onDaggerReleased(ServerPlayer sp) {
        if (!isProwler(sp.getUUID())) return;
        if (bladeReady) {
            sp.sendSystemMessage(Component.translatable("bloodtower.conclave.blade.dropped"), true);
        }
        bladeReady = false;
    }

    /** Places the single decoy trace point; only allowed out in the streets. */
    public void dropDecoy(ServerPlayer sp) {
        if (!isProwler(sp.getUUID())) return;
        if (decoyUsed) {
            sp.sendSystemMessage(Component.translatable("bloodtower.conclave.decoy.spent"), true); return;
        }
        if (!game.conclave().clues().isInTheStreets(sp.position(), null)) {
            sp.sendSystemMessage(Component.translatable("bloodtower.conclave.decoy.too_close"), true); return;
        }
        // One decoy per begin; decoyUsed is reset only there.
        decoyUsed = true;
        game.conclave().traces().addDecoy(sp.position());
        sp.sendSystemMessage(Component.translatable("bloodtower.conclave.decoy.placed"), true);
    }

    /**
     * Picks the closest living non-Imp player within squared distance 5 (about 2.24 blocks) whose
     * direction has a dot product of at least 0.4 with the look vector, roughly within 66 degrees;
     * a player almost on top of the Imp counts from any side.
     */
    private void strikeOnContact(ServerPlayer attacker) {
        Vec3 look = attacker.getLookAngle();
        ServerPlayer best = null;
        double bestDistance = Double.MAX_VALUE;
        for (PlayerState state : game.playersInSeatOrder()) {
            if (!state.alive || state.uuid.equals(prowler)) continue;
            ServerPlayer victim = game.serverPlayer(state.uuid);
            if (victim == null) continue;
            double distance = victim.distanceToSqr(attacker);
            if (distance > 5.0 || distance >= bestDistance) continue;
            // Only victims roughly in front of the Imp count.
            Vec3 toVictim = victim.position().subtract(attacker.position());
            if (toVictim.lengthSqr() <= 0.01 || look.dot(toVictim.normalize()) >= 0.4) {
                best = victim;
                bestDistance = distance;
            }
        }
        if (best != null) strike(attacker, best);
    }

    /** Returns true when the attack was handled by the prowl, even if no kill happened. */
    public boolean strike(ServerPlayer attacker, ServerPlayer victim) {
        // false means the prowl did not take this attack: not the prowler, or already struck.
        if (!isProwler(attacker.getUUID()) || struck) return false;
        if (!bladeReady) {
            attacker.sendSystemMessage(Component.translatable("bloodtower.conclave.blade.not_ready"), true);
            return true;
        }

        PlayerState imp = game.player(attacker.getUUID());
        PlayerState target = game.player(victim.getUUID());
        // The attack is consumed here but nothing changes and the blade stays ready.
        if (imp == null || target == null || !target.alive) return true;

        // Setting struck first makes any further strike call return false.
        struck = true;
        bladeReady = false;
        escapeTicks = ESCAPE_TICKS;
        attacker.stopUsingItem();
        // Items and armor come back now, though invisibility lasts until restore.
        takeDagger(attacker);

        // Marking the strike sends every later sample into the escape trace.
        game.conclave().traces().markStrike(victim.position());

        // The scream: audible according to configuration.
        scream(victim);

        if (game.settings().conclave.investigationActive()) attacker.sendSystemMessage(Component.translatable("bloodtower.conclave.prowl.warn_escape"));
        // The callback only sets deathResolved; tick then finishes the prowl once the escape
        // window is spent.
        game.deaths().demonKill(imp, target, () -> deathResolved = true);
        return true;
    }

    private void scream(ServerPlayer victim) {
        switch (game.settings().conclave.scream) {
            case NEARBY -> {
                for (PlayerState p : game.playersInSeatOrder()) {
                    ServerPlayer sp = game.serverPlayer(p.uuid);
                    // 16 * 16 is 256, a squared radius of 16 blocks; seated players are not
                    // filtered by being alive.
                    if (sp != null && sp.distanceToSqr(victim) <= 16 * 16) {
                        sp.playNotifySound(SoundEvents.PLAYER_HURT, SoundSource.MASTER, 0.9f, 0.7f);
                    }
                }
            }
            case TOWN -> {
                for (PlayerState p : game.playersInSeatOrder()) {
                    ServerPlayer sp = game.serverPlayer(p.uuid);
                    if (sp != null) sp.playNotifySound(SoundEvents.PLAYER_HURT, SoundSource.HOSTILE, 0.8f, 0.7f);
                }
            }
            // Any other scream setting plays no sound.
            default -> {}
        }
    }

    // ---- end ----

    /** Configured night-menu fallback (prowl off, or nobody physically there). */
    private void fallbackMenu(PlayerState imp) {
        // The prompt's indices refer to this snapshot, which includes the Imp if alive.
        List<PlayerState> alive = game.playersInSeatOrder().stream().filter(p -> p.alive).toList();
        if (alive.isEmpty()) {
            complete();
            return;
        }
        List<PromptPayload.Option> options = new ArrayList<>();
        for (PlayerState p : alive) {
            options.add(new PromptPayload.Option(Component.literal(p.name), Optional.of(p.uuid)));
        }
        // The first callback kills the first selected entry; the second picks at random from the
        // same list, e.g. with four alive nextInt(4) gives index 0 to 3.
        game.prompts().send(game.serverPlayer(imp.uuid), PromptKind.CHOOSE_PLAYERS,
                Component.translatable("bloodtower.night.imp.title"),
                Component.translatable("bloodtower.conclave.prowl.fallback"),
                1, options, game.settings().ticks(game.settings().nightActionSeconds),
                -1, selected -> resolveMenuKill(imp, alive.get(selected.get(0))),
                () -> resolveMenuKill(imp, alive.get(game.random().nextInt(alive.size()))));
    }

    private void resolveMenuKill(PlayerState imp, PlayerState target) {
        ServerPlayer victim = game.serverPlayer(target.uuid);
        // The strike point is recorded only if the victim is online.
        if (victim != null) game.conclave().traces().markStrike(victim.position());
        // Here complete runs from the kill callback, unlike the prowl path where tick calls it.
        game.deaths().demonKill(imp, target, this::complete);
    }

    /** End the prowl now: take the dagger, drop invisibility, and at night send the Imp home. */
    public void restore() {
        ServerPlayer sp = prowler == null ? null : game.serverPlayer(prowler);
        if (sp != null) {
            sp.stopUsingItem();
            takeDagger(sp);
            sp.removeEffect(MobEffects.INVISIBILITY);
            sp.removeEffect(MobEffects.NIGHT_VISION);
            // At night the Imp goes back home under darkness and slowness.
            if (game.phase().isNight()) {
                sp.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 36000, 0, false, false));
                sp.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 36000, 5, false, false));
                sendHome(sp);
            }
        }
        restoreNameTags();
        active = false;
        bladeReady = false;
        prowler = null;
    }

    /** The Imp logs out mid-prowl: he leaves with his own items, without the dagger and the prowl's effects. */
    public void onLogout(ServerPlayer sp) {
        // active stays true, so the next tick sees the Imp offline and runs restore and the
        // fallback or complete.
        if (!isProwler(sp.getUUID())) return;
        takeDagger(sp);
        sp.removeEffect(MobEffects.INVISIBILITY);
        sp.removeEffect(MobEffects.NIGHT_VISION);
    }

    /** Carry the player to their own house spot. */
    private void sendHome(ServerPlayer sp) {
        PlayerState state = game.player(sp.getUUID());
        if (state == null) return;
        ZoneData zones = ZoneData.get(game.server());
        // The house spot depends on seat and player count; if it is null the Imp stays where he
        // is.
        Vec3 spot = zones.houseSpot(game.server(), state.seat, game.playersInSeatOrder().size());
        if (spot != null) sp.teleportTo(zones.level(game.server()), spot.x, spot.y, spot.z, sp.getYRot(), sp.getXRot());
    }

    /** Force-stop: restore the Imp and drop the pending continuation without running it. */
    public void abort() {
        restore();
        continuation = null;
        // continued makes any later complete skip running the continuation.
        continued = true;
    }

    private void complete() {
        active = false;
        prowler = null;
        // active and prowler are cleared even when the continuation has already run or been
        // aborted.
        if (continued) return;
        continued = true;
        // The field is cleared before running, so the continuation can call begin again and store
        // a new one.
        Runnable next = continuation;
        continuation = null;
        if (next != null) next.run();
    }

    // ---- dagger ----

    private void giveDagger(ServerPlayer sp) {
        // Only the currently selected hotbar slot is swapped for the dagger.
        savedSlot = sp.getInventory().selected;
        savedStack = sp.getInventory().getItem(savedSlot).copy();
        sp.getInventory().setItem(savedSlot, new ItemStack(BloodTowerItems.DAGGER.get()));
        // Armor is stored and removed for the duration of the prowl.
        savedArmor.clear();
        // Copies are kept and each armor slot is emptied for the prowl.
        for (int i = 0; i < sp.getInventory().armor.size(); i++) {
            savedArmor.add(sp.getInventory().armor.get(i).copy());
            sp.getInventory().armor.set(i, ItemStack.EMPTY);
        }
        sp.containerMenu.broadcastChanges();
    }

    private void takeDagger(ServerPlayer sp) {
        // Armor comes back by index, and clearing the list stops a second call from putting it
        // back again.
        for (int i = 0; i < savedArmor.size() && i < sp.getInventory().armor.size(); i++) {
            sp.getInventory().armor.set(i, savedArmor.get(i));
        }
        savedArmor.clear();
        // Every slot is scanned, so a dagger moved away from its original slot is still removed.
        for (int i = 0; i < sp.getInventory().getContainerSize(); i++) {
            if (sp.getInventory().getItem(i).getItem() instanceof DaggerItem) {
                sp.getInventory().setItem(i, ItemStack.EMPTY);
            }
        }
        // An empty saved stack is not written back; that slot was already emptied of its dagger
        // above.
        if (savedSlot >= 0 && !savedStack.isEmpty()) {
            sp.getInventory().setItem(savedSlot, savedStack);
        }
        savedSlot = -1;
        savedStack = ItemStack.EMPTY;
        sp.containerMenu.broadcastChanges();
    }

    /** Hide every nametag during the prowl. */
    private void hideNameTags() {
        PlayerMarkers.setNameTagsVisible(game, false);
    }

    private void restoreNameTags() {
        // Tags come back only outside the night phase.
        PlayerMarkers.setNameTagsVisible(game, !game.phase().isNight());
    }
}
