package com.belrovio.bloodtower.conclave;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** The Imp's sampled prowl positions, the point where they struck, the escape after it,
 *  and any decoy points. */
public final class TraceRecorder {
    /** Where the Imp walked before the strike. */
    private final List<Vec3> route = new ArrayList<>();
    /** Where the Imp walked after the kill (the fleeing exit route). */
    private final List<Vec3> escape = new ArrayList<>();
    /** Deliberately placed decoy points. */
    private final List<Vec3> decoys = new ArrayList<>();
    @Nullable private Vec3 strikePos;

    public void beginProwl(Vec3 from) {
        // Starting a prowl wipes the previous route, escape, decoys and strike point.
        clear();
        route.add(from);
    }

    public void sample(Vec3 pos) {
        // Once a strike is marked, every further sample belongs to the escape.
        List<Vec3> target = strikePos == null ? route : escape;
        // A point is kept only if it is more than 2 blocks (squared 4) from the last one in the
        // same list.
        if (target.isEmpty() || target.get(target.size() - 1).distanceToSqr(pos) > 4) {
            target.add(pos);
        }
    }

    public void markStrike(Vec3 pos) {
        strikePos = pos;
    }

    /** Deliberate mislead point. */
    public void addDecoy(Vec3 pos) {
        decoys.add(pos);
    }

    public void clear() {
        route.clear();
        escape.clear();
        decoys.clear();
        strikePos = null;
    }

    public List<Vec3> route() {
        return route;
    }

    public List<Vec3> decoys() {
        return decoys;
    }

    @Nullable
    public Vec3 strikePos() {
        return strikePos;
    }

    /** Which way they ran: from the strike position to the last point of the escape trace. */
    @Nullable
    public Bearing escapeBearing() {
        if (strikePos == null || escape.isEmpty()) return null;
        Vec3 last = escape.get(escape.size() - 1);
        Vec3 delta = last.subtract(strikePos);
        // Under 1 block of horizontal movement gives no bearing.
        return delta.horizontalDistanceSqr() < 1.0 ? null : Bearing.of(delta);
    }

    /** Bearing of the prowl at a given sample index (from the previous sample to the next). */
    @Nullable
    public Bearing bearingAt(int index) {
        if (index < 0 || index >= route.size()) return null;
        // Central difference clamped at the ends: index 0 uses samples 0 to 1, the last index its
        // predecessor to itself; a single-point route gives null.
        Vec3 from = route.get(Math.max(0, index - 1));
        Vec3 to = route.get(Math.min(route.size() - 1, index + 1));
        Vec3 delta = to.subtract(from);
        return delta.horizontalDistanceSqr() < 1.0 ? null : Bearing.of(delta);
    }
}
