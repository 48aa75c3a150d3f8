package com.belrovio.bloodtower.hunt;

/**
 * Lifecycle of a Traque match.
 */
public enum HuntPhase {
    /** Recruiting players; the host starts the match. */
    LOBBY,
    /** Shop window: players spend points on items. */
    SHOP,
    /** Hiders look for a hiding spot. */
    HIDING,
    /** The chase. */
    HUNT,
    /** Round over, scores awarded. */
    END;

    /**
     * Only HIDING and HUNT count; LOBBY, SHOP and END do not.
     */
    public boolean inGame() {
        return this == HIDING || this == HUNT;
    }
}
