package com.belrovio.bloodtower.paintball;

/** The match's timeline: lobby → shop → round → end. */
public enum PaintballPhase {

    LOBBY,
    SHOP,
    ROUND,
    END;

    /** True during the round only. */
    public boolean inGame() {
        // SHOP and END count as not in game.
        return this == ROUND;
    }
}
