package com.belrovio.bloodtower.role;

/** A player's true loyalty. */
public enum Alignment {
    GOOD, EVIL;

    /**
     * Each alignment has exactly one opposite, so this flips GOOD to EVIL and back.
     */
    public Alignment opposite() {
        return this == GOOD ? EVIL : GOOD;
    }
}
