/*
 * Mutable per-game timers in seconds and options, with fixed player-count bounds of 5 to 15; ticks
 * converts a timer to server ticks for scheduling.
 */
package com.belrovio.bloodtower.game;

import com.belrovio.bloodtower.conclave.ConclaveSettings;

/** Timers (in seconds) and game options. */
public final class GameSettings {
    public static final int MIN_PLAYERS = 5;
    public static final int MAX_PLAYERS = 15;

    /** Conclave settings. */
    public final ConclaveSettings conclave =
            new ConclaveSettings();

    public int dayDiscussionSeconds = 240;
    public int nominationsSeconds = 300;
    public int debateSeconds = 30;
    public int voteSecondsPerPlayer = 7;
    public int nightActionSeconds = 35;
    public int infoAckSeconds = 20;
    public int stDecisionSeconds = 30;
    public int dawnSeconds = 12;
    public int duskSeconds = 10;
    public int roleRevealSeconds = 25;
    public int endSeconds = 30;

    public boolean deadCanTalk = true;
    public int nightLeashBlocks = 4;

    /**
     * Uses 20 ticks per second, so stDecisionSeconds of 30 gives 600 ticks.
     */
    public int ticks(int seconds) {
        return seconds * 20;
    }
}
