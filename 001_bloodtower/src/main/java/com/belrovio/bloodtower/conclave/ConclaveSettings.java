package com.belrovio.bloodtower.conclave;

/**
 * Tuning for the Conclave variant.
 */
public final class ConclaveSettings {

    /** Off by default. */
    public boolean enabled = false;
    /** Whether the night prowl runs. */
    public boolean nightProwl = true;
    /** Whether bodies and tracks are laid out for the day. */
    public boolean investigation = true;
    /** The current scream setting; cycled by {@link #nextScream()}. */
    public Scream scream = Scream.SILENT;
    /** Length of the prowl, in seconds. */
    public int prowlSeconds = 45;
    /** Examinations each player gets per day, shared across all clues. */
    public int investigationsPerDay = 2;
    /** Dagger wind-up, in ticks. */
    public int daggerWindupTicks = 24; // 1.2s
    /** Longest dagger hold, in ticks. */
    public int daggerMaxHoldTicks = 100;
    /** How many route tracks to lay each morning. */
    public int trackClues = 3;
    /** How many examinations a single clue supports before it is spent. */
    public int examinationsPerClue = 3;
    /** Blocks a clue must sit from every house spot. */
    public int traceHouseClearance = 12;

    /**
     * The prowl needs both Conclave and nightProwl switched on.
     */
    public boolean prowlActive() {
        return enabled && nightProwl;
    }

    /**
     * Clues need both Conclave and investigation switched on.
     */
    public boolean investigationActive() {
        return enabled && investigation;
    }

    /**
     * Only returns the next value; the caller must assign it to scream. The cycle is SILENT,
     * NEARBY, TOWN, then SILENT again.
     */
    public Scream nextScream() {
        return switch (scream) {
            case SILENT -> Scream.NEARBY;
            case NEARBY -> Scream.TOWN;
            case TOWN -> Scream.SILENT;
        };
    }

    public enum Scream {
        SILENT, NEARBY, TOWN
    }
}
