package com.belrovio.bloodtower.hunt;

/**
 * All tunables of a Traque match, gathered in one object. Timers named
 * "Seconds" are in seconds, those named "Ticks" in ticks.
 */
public final class HuntSettings {

    // --- Timing (seconds) ---
    /** Shop phase length. */
    public int shopSeconds = 30;
    /** Hiding window length. */
    public int hidingSeconds = 20;
    /** Hunt duration. */
    public int huntSeconds = 300;

    // --- Fade (Hider movement-free penalty) ---
    public int fadeTier1Seconds = 8;
    /**
     * Thresholds in seconds of standing still, ascending as given: 8, 18, 25.
     */
    public int fadeTier2Seconds = 18;
    public int fadeTier3Seconds = 25;
    /**
     * 120 ticks is 6 s.
     */
    public int breathIntervalTicks = 120;

    // --- Arena ---
    /** Safe-zone radius at game start, in blocks. */
    public double huntRadius = 50.0;
    /** Floor the safe zone shrinks to. */
    public double minRadius = 12.0;
    /** Fraction of the hunt elapsed before the ring begins to contract. */
    public double shrinkStartFraction = 0.35;

    // --- Combat ---
    public int knifeCooldownTicks = 30;
    public double knifeReach = 2.2;
    public int seekerBlindTicks = 60;
    /**
     * 100 ticks is 5 s of immunity.
     */
    public int handoverImmunityTicks = 100;

    // --- Objective (beacons variant) ---
    public int beaconCount = 4;
    public int beaconActivationTicks = 120;

    // --- Endgame ---
    public int endgameGlowTicks = 40;
    /**
     * With the defaults the glow lasts 40 ticks (2 s) every 300 ticks (15 s).
     */
    public int endgameGlowIntervalTicks = 300;
    /** The endgame starts once this many hiders (or fewer) remain. */
    public int endgameSurvivors = 1;
    public int endgameSeconds = 60;

    // --- Roles ---
    public int minPlayers = 3;

    // --- Debug ---
    /** Verbose logging of the match. */
    public boolean verbose = false;

    public int ticks(int seconds) {
        // 20 ticks per second, so the 30 s shop is 600 ticks.
        return seconds * 20;
    }
}
