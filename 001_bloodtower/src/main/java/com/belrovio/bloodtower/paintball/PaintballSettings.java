package com.belrovio.bloodtower.paintball;

/** The numbers that shape one paintball match — durations and pacing. */
public final class PaintballSettings {

    /** Shop window before the first shot. */
    public int shopSeconds = 30;

    /** The round itself. */
    public int roundSeconds = 300;

    /** Max life points. */
    public int maxLife = 100;

    /** One life tick every this many server ticks. */
    public int lifeTickIntervalTicks = 10;

    /** Life points drained per damaging life tick. */
    public int lifeDamagePerTick = 4;

    /** Life points restored per regenerating life tick. */
    public int lifeRegenPerTick = 3;

    /** Gun range in blocks. */
    public double gunRange = 20.0;

    /** Paint radius one gun shot covers. */
    public int gunSplatRadius = 2;

    /** Ticks between gun shots for one player. */
    public int gunCooldownTicks = 6;

    /** Paint radius a player leaves on death. */
    public int deathSplatRadius = 3;

    /** Respawn delay after death, in ticks. */
    public int respawnDelayTicks = 60;

    /** Invulnerability right after respawning, in ticks. */
    public int respawnInvulnerabilityTicks = 40;

    /** Ticks between ambient passes. */
    public int ambientIntervalTicks = 8;

    /** Cells handled per ambient pass. */
    public int ambientCellsPerPass = 40;

    /** Minimum roster size to start. */
    public int minPlayers = 4;

    /** Verbose event logging. */
    public boolean verbose = false;

    /** Seconds to ticks. */
    public int ticks(int seconds) {
        // At 20 server ticks per second, the default shop window of 30 s is 600 ticks and the
        // round of 300 s is 6000 ticks.
        return seconds * 20;
    }
}
