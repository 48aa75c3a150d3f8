package com.belrovio.bloodtower.game;

/** Phases of a game, from the lobby to the end screen. */
public enum GamePhase {
    LOBBY, ROLE_REVEAL, FIRST_NIGHT, DAWN, DAY, NOMINATIONS, DUSK, NIGHT, END;

    public boolean isNight() {
        return this == FIRST_NIGHT || this == NIGHT;
    }

    public boolean inGame() {
        // LOBBY and END are the only phases outside a game.
        return this != LOBBY && this != END;
    }
}
