package com.belrovio.bloodtower.conclave;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

/**
 * The eight compass bearings used by Conclave clues. +X is east, +Z is south.
 */
public enum Bearing {
    NORTH,
    NORTHEAST,
    EAST,
    SOUTHEAST,
    SOUTH,
    SOUTHWEST,
    WEST,
    NORTHWEST;

    public static Bearing of(Vec3 delta) {
        // atan2(x, -z) measures clockwise from north (-Z); a delta of (1, 0, 0) gives 90°, so
        // EAST.
        double deg = Math.toDegrees(Math.atan2(delta.x, -delta.z));
        deg = ((deg % 360) + 360) % 360;
        // Rounds to the nearest 45° sector: 350° gives 7.78 + 0.5, floored to 8, which wraps to 0
        // (NORTH).
        int index = (int) Math.floor(deg / 45.0 + 0.5) % 8;
        return values()[index];
    }

    /** The bearing pointing the other way. */
    public Bearing opposite() {
        // Relies on the constants being declared clockwise; four steps on is the reverse bearing.
        return values()[(ordinal() + 4) % 8];
    }

    public Component displayName() {
        return Component.translatable("bloodtower.conclave.bearing." + name().toLowerCase(Locale.ROOT));
    }
}
