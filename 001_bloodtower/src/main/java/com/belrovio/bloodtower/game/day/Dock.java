/*
 * Teleports players to fixed spots, either their seats around the town square or the nominee and
 * nominator spots, and keeps them there. Each successful teleport records the spot and yaw in a
 * map keyed by player id. tick must then run regularly to renew the Slowness pin and snap back
 * anyone who drifted past the leash or changed level. releaseAll empties the map, lifts the
 * Slowness and teleports freed players back to their seats. Players with no server player are
 * skipped, and any already held stay in the map.
 */
package com.belrovio.bloodtower.game.day;

import com.belrovio.bloodtower.game.Game;
import com.belrovio.bloodtower.game.PlayerState;
import com.belrovio.bloodtower.zone.ZoneData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.Vec3;

/**
 * Holds players at fixed spots: their circle seats, or the dock for the nominee
 * and nominator.
 *
 * Held players get a strong Slowness which pins them, and are snapped back on tick
 * whenever they stray from their spot.
 */
public final class Dock {

    private static final int PINNED = 10; // Slowness amplifier
    /**
     * Compared with a squared distance, so no square root is needed; a player more than 0.35
     * blocks from the spot is snapped back.
     */
    private static final double LEASH_SQR = 0.35 * 0.35;
    /**
     * The effect lasts 60 ticks and is reapplied every 20 tick calls, so it is renewed well before
     * it expires if tick runs once per server tick.
     */
    private static final int EFFECT_TICKS = 60;
    private static final int REFRESH_EVERY = 20;

    /**
     * When tick snaps a player back it keeps the player's current facing rather than this yaw.
     */
    private record Held(Vec3 pos, float yaw) {}

    private final Map<UUID, Held> held = new HashMap<>();
    /**
     * Counts tick calls only while someone is held, and drives the refresh cadence.
     */
    private int ticks;

    public boolean isHeld(UUID player) {
        return held.containsKey(player);
    }

    public boolean empty() {
        return held.isEmpty();
    }

    /** Hold every player at their circle seat. False when no one was moved. */
    public boolean seatCircle(Game game) {
        ZoneData zones = ZoneData.get(game.server());
        if (zones.townSquareCenter == null) {
            return false;
        }
        ServerLevel level = zones.level(game.server());
        List<PlayerState> circle = game.playersInSeatOrder();
        boolean any = false;
        for (PlayerState p : circle) {
            // Seat positions depend on the circle size, so seat and total come from the same list.
            Vec3 seat = zones.seatPosition(p.seat, circle.size());
            if (seat != null) {
                any |= hold(game, p, level, seat, zones.seatYaw(p.seat, circle.size()));
            }
        }
        return any;
    }

    /** Move the nominator and nominee onto the dock and pin them there. */
    public boolean toDock(Game game, PlayerState nominee, PlayerState nominator) {
        ZoneData zones = ZoneData.get(game.server());
        boolean any = false;
        if (zones.nomineeSeat != null) {
            any |= hold(game, nominee, zones.level(game.server()),
                center(zones.nomineeSeat), zones.nomineeYaw);
        }
        // Skipped when a player nominated herself, so she is not moved off the nominee spot.
        if (zones.nominatorSeat != null && !nominator.uuid.equals(nominee.uuid)) {
            any |= hold(game, nominator, zones.level(game.server()),
                center(zones.nominatorSeat), zones.nominatorYaw);
        }
        return any;
    }

    /** Send the dock pair back into the circle, at the seats they came from. */
    public void backToCircle(Game game, PlayerState... people) {
        ZoneData zones = ZoneData.get(game.server());
        if (zones.townSquareCenter == null) {
            return;
        }
        ServerLevel level = zones.level(game.server());
        int total = game.playersInSeatOrder().size();
        for (PlayerState p : people) {
            // Only players still held are moved, so anyone released in the meantime is not pinned
            // again.
            if (p == null || !held.containsKey(p.uuid)) {
                continue;
            }
            Vec3 seat = zones.seatPosition(p.seat, total);
            if (seat != null) {
                hold(game, p, level, seat, zones.seatYaw(p.seat, total));
            }
        }
    }

    private static Vec3 center(BlockPos pos) {
        // Centres on the block's X and Z, e.g. block (4, 64, -3) gives (4.5, 64, -2.5); Y stays at
        // the block's base.
        return new Vec3(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
    }

    /** Teleport and pin. */
    private boolean hold(Game game, PlayerState state, ServerLevel level, Vec3 pos, float yaw) {
        ServerPlayer sp = game.serverPlayer(state.uuid);
        if (sp == null) {
            return false;
        }
        sp.teleportTo(level, pos.x, pos.y, pos.z, yaw, 0);
        // Zeroing velocity and setting hurtMarked sends the new motion to the client, so leftover
        // momentum does not carry the player off the spot.
        sp.setDeltaMovement(Vec3.ZERO);
        sp.hurtMarked = true;
        pin(sp);
        held.put(state.uuid, new Held(pos, yaw));
        return true;
    }

    private static void pin(ServerPlayer sp) {
        sp.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, EFFECT_TICKS, PINNED, false, false, false));
    }

    /** Re-pin and re-snap. */
    public void tick(Game game) {
        if (held.isEmpty()) {
            return;
        }
        // With REFRESH_EVERY at 20, refresh is true on the 20th, 40th, 60th call and so on.
        boolean refresh = ++ticks % REFRESH_EVERY == 0;
        ZoneData zones = ZoneData.get(game.server());
        ServerLevel level = zones.level(game.server());

        for (Map.Entry<UUID, Held> entry : held.entrySet()) {
            ServerPlayer sp = game.serverPlayer(entry.getKey());
            if (sp == null) {
                continue;
            }
            if (refresh) {
                pin(sp);
            }
            Held spot = entry.getValue();
            // Being on a different level counts as straying, whatever the distance.
            if (sp.level() != level || sp.distanceToSqr(spot.pos.x, spot.pos.y, spot.pos.z) > LEASH_SQR) {
                sp.teleportTo(level, spot.pos.x, spot.pos.y, spot.pos.z, sp.getYRot(), sp.getXRot());
                sp.setDeltaMovement(Vec3.ZERO);
                sp.hurtMarked = true;
            }
        }
    }

    /** Let everyone go and return them to their circle seats. */
    public void releaseAll(Game game) {
        if (held.isEmpty()) {
            return;
        }
        // Keys are copied before clearing so the loop can still reach each freed player, while
        // later tick calls hold nobody.
        List<UUID> freed = new ArrayList<>(held.keySet());
        held.clear();
        ZoneData zones = ZoneData.get(game.server());
        ServerLevel level = zones.level(game.server());
        List<PlayerState> circle = game.playersInSeatOrder();
        int total = circle.size();
        for (UUID id : freed) {
            ServerPlayer sp = game.serverPlayer(id);
            if (sp == null) {
                continue;
            }
            sp.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
            // A freed player missing from the seat list keeps their position and only loses the
            // Slowness.
            for (PlayerState p : circle) {
                if (!p.uuid.equals(id)) {
                    continue;
                }
                Vec3 seat = zones.seatPosition(p.seat, total);
                if (seat != null) {
                    sp.teleportTo(level, seat.x, seat.y, seat.z, zones.seatYaw(p.seat, total), 0);
                }
            }
        }
    }
}
