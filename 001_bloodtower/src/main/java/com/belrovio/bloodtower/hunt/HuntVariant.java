package com.belrovio.bloodtower.hunt;

import org.jetbrains.annotations.Nullable;

/**
 * The rule sets a host can pick in the lobby. Each variant is a set of
 * switches read where the rules differ; the core stays identical across them.
 */
public enum HuntVariant {

    CLASSIC("classic"),
    CONTAGION("contagion"),
    TRAITOR("traitor"),
    BEACONS("beacons"),
    RELAY("relay"),
    BLACKOUT("blackout"),
    PREY("prey");

    /** Wire id, sent over the network. */
    public final String id;

    HuntVariant(String id) {
        // The same id is the wire id and the suffix of the translation keys, so renaming it
        // changes both.
        this.id = id;
    }

    @Nullable
    public static HuntVariant byId(String id) {
        for (HuntVariant v : values()) {
            // Ignores case, so "Classic" resolves; a null or unknown id returns null.
            if (v.id.equalsIgnoreCase(id)) return v;
        }
        return null;
    }

    /** Translation key of the display name. */
    public String key() {
        return "bloodtower.hunt.variant." + id;
    }

    /** Translation key of the one-line description shown in the lobby. */
    public String descriptionKey() {
        return "bloodtower.hunt.variant." + id + ".desc";
    }

    /** Contagion: caught Hiders become Seekers. */
    public boolean deadBecomeSeekers() {
        return this == CONTAGION;
    }

    /** Relay: the knife is passed on. */
    public boolean passTheKnife() {
        return this == RELAY;
    }

    /** Beacons: Hiders have objectives to activate. */
    public boolean hasObjective() {
        return this == BEACONS;
    }

    /** Traitor: the match includes a Traitor. */
    public boolean hasTraitor() {
        return this == TRAITOR;
    }

    /** Prey: all but one player start as Seekers. */
    public boolean invertedRatio() {
        return this == PREY;
    }

    /** Blackout variant. */
    public boolean blackout() {
        return this == BLACKOUT;
    }

    /** @return true when this variant shrinks the arena (all but Contagion and Relay). */
    public boolean shrinksArena() {
        // Contagion and Relay keep the starting radius for the whole match.
        return this != CONTAGION && this != RELAY;
    }

    /** Whether the Cannibal item is allowed (never in Contagion). */
    public boolean allowsCannibal() {
        return this != CONTAGION;
    }

    /**
     * Prey starts all but one player as Seekers (minimum one); every other
     * variant starts exactly one Seeker.
     */
    public int initialSeekers(int playerCount) {
        // 5 players give 4 Seekers; 1 player still gives 1 Seeker, never 0.
        if (invertedRatio()) return Math.max(1, playerCount - 1);
        return 1;
    }
}
