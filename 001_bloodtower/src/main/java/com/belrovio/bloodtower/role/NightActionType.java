package com.belrovio.bloodtower.role;

/** What kind of choice a role wakes up to make during a night. */
public enum NightActionType {
    /** Nothing to do. */
    NONE,
    /** Receives information only. */
    INFO,
    /** Picks one player. */
    CHOOSE_PLAYER,
    /** Picks two players. */
    CHOOSE_TWO_PLAYERS,
    /** Looks at the grimoire. */
    GRIMOIRE
}
