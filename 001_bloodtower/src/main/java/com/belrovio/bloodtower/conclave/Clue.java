package com.belrovio.bloodtower.conclave;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** One clue out in the world: a body or a track. */
public final class Clue {

    public enum Kind {
        BODY,
        TRACK
    }

    public final Kind kind;
    public final Vec3 pos;
    /** Where it truly points; null when the clue cannot tell. */
    @Nullable
    public final Bearing truth;
    /**
     * Set for decoy tracks, whose truth is a random bearing.
     */
    public final boolean fake;
    /**
     * Spent by each first-time examination; it is never restored.
     */
    public int readsLeft;
    public boolean destroyed = false;
    /** The interaction entity marking this clue, once spawned. */
    @Nullable
    public UUID entityId;
    /** What each player was told when reading this clue. */
    public final Map<UUID, Component> readings = new HashMap<>();

    public Clue(Kind kind, Vec3 pos, @Nullable Bearing truth, boolean fake, int readsLeft) {
        this.kind = kind;
        this.pos = pos;
        this.truth = truth;
        this.fake = fake;
        this.readsLeft = readsLeft;
    }

    /**
     * Trampled or spent clues stop giving new readings and particles. A player who read one
     * earlier still gets that reading replayed.
     */
    public boolean readable() {
        return !destroyed && readsLeft > 0;
    }
}
