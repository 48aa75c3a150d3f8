/*
 * Keeps the match's beacons as positions, each with its own activation progress. spawn() fills the
 * list from the arena's random-point helper, using the radius current at that moment. tick() then
 * runs each server tick: it draws idle particles, advances a beacon by one tick while a hider is
 * in reach, decays it when nobody is there, and marks it done at the configured tick count. The
 * remaining methods read, finish or reveal that same list.
 */
package com.belrovio.bloodtower.hunt;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.phys.Vec3;

/**
 * Beacons: spawned at random points inside the arena. A hider standing
 * within reach long enough activates one; progress decays while nobody is
 * in reach.
 */
public final class BeaconManager {

    /**
     * Checked as a squared distance, so a hider within 2.5 blocks (6.25 squared) is in reach.
     */
    private static final double REACH = 2.5;

    private static final class Beacon {
        final Vec3 pos;
        /**
         * Counts accumulated activation ticks: it rises by one per tick with a hider in reach and
         * falls by one, never below zero, without one.
         */
        int progress;
        /**
         * Once set, the flag never clears; the beacon stops taking progress and glows green.
         */
        boolean done;

        Beacon(Vec3 pos) {
            this.pos = pos;
        }
    }

    private final HuntGame game;
    private final List<Beacon> beacons = new ArrayList<>();

    public BeaconManager(HuntGame game) {
        this.game = game;
    }

    public void spawn() {
        // Earlier beacons are dropped, so a second spawn restarts all progress. A beaconCount of
        // zero leaves the list empty, which makes tick() do nothing.
        beacons.clear();
        for (int i = 0; i < game.settings().beaconCount; i++) {
            beacons.add(new Beacon(game.arena().randomPoint()));
        }
        game.broadcast(Component.translatable("bloodtower.hunt.beacon.spawned", beacons.size())
                .withStyle(ChatFormatting.YELLOW));
        game.log("beacons " + beacons.size());
    }

    public boolean active() {
        return !beacons.isEmpty();
    }

    public int total() {
        return beacons.size();
    }

    public int done() {
        return (int) beacons.stream().filter(b -> b.done).count();
    }

    public boolean allActivated() {
        // An empty list never counts as all activated, so a match without beacons can't be won
        // this way.
        return !beacons.isEmpty() && beacons.stream().allMatch(b -> b.done);
    }

    public void tick() {
        if (beacons.isEmpty()) return;
        ServerLevel level = game.level();
        for (Beacon b : beacons) {
            // Idle glow; turns green once the beacon is lit.
            if (game.ticksLeft() % 5 == 0) {
                level.sendParticles(b.done ? ParticleTypes.HAPPY_VILLAGER : ParticleTypes.ENCHANT,
                        b.pos.x, b.pos.y + 1.0, b.pos.z, 6, 0.3, 0.8, 0.3, 0.01);
            }
            if (b.done) continue;
            HuntPlayer worker = null;
            ServerPlayer workerPlayer = null;
            // Only the first hider found in reach gets credit, so several hiders standing together
            // don't speed up activation.
            for (HuntPlayer p : game.hiders()) {
                ServerPlayer sp = game.serverPlayer(p.uuid);
                if (sp != null && sp.position().distanceToSqr(b.pos) <= REACH * REACH) {
                    worker = p;
                    workerPlayer = sp;
                    break;
                }
            }
            if (worker == null || workerPlayer == null) {
                b.progress = Math.max(0, b.progress - 1);     // nobody in reach: progress decays
                continue;
            }
            b.progress++;
            int needed = game.settings().beaconActivationTicks;
            workerPlayer.sendSystemMessage(Component.translatable("bloodtower.hunt.beacon.progress",
                    b.progress * 100 / needed), true);
            if (b.progress >= needed) {
                b.done = true;
                worker.beaconsActivated++;
                // done() is read after this beacon's flag is set, so the broadcast count includes
                // it.
                game.broadcast(Component.translatable("bloodtower.hunt.beacon.lit",
                        done(), total()).withStyle(ChatFormatting.GREEN));
                game.playToAll(SoundEvents.BEACON_POWER_SELECT, 0.7f, 1.2f);
                game.log("beacon lit by " + worker.name + " (" + done() + "/" + total() + ")");
            }
        }
    }

    public void clear() {
        beacons.clear();
    }

    public String summary() {
        return done() + "/" + total();
    }

    /** Marks every remaining Beacon activated. */
    public void forceComplete() {
        // Credits no player and sends no broadcast or sound.
        for (Beacon b : beacons) b.done = true;
    }

    /** Positions of every Beacon, done or not. */
    public List<Vec3> positions() {
        // Stream.toList returns an unmodifiable list.
        return beacons.stream().map(b -> b.pos).toList();
    }

    /** Highlights every Beacon with a particle column visible only to the
     *  requesting player. */
    public void reveal(ServerPlayer requester) {
        ServerLevel level = game.level();
        for (Beacon b : beacons) {
            // Twelve particles half a block apart form a column from the beacon's height to 5.5
            // blocks above it.
            for (int y = 0; y < 12; y++) {
                level.sendParticles(requester, ParticleTypes.END_ROD, true,
                        b.pos.x, b.pos.y + y * 0.5, b.pos.z, 1, 0, 0, 0, 0);
            }
        }
        requester.sendSystemMessage(Component.translatable("bloodtower.hunt.beacon.revealed",
                total()).withStyle(ChatFormatting.DARK_AQUA));
    }
}
