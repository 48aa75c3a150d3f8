/*
 * Character categories, each bound to one fixed Alignment: townsfolk and outsiders are good,
 * minions and demons evil.
 */
package com.belrovio.bloodtower.role;

public enum RoleType {
    TOWNSFOLK(Alignment.GOOD),
    OUTSIDER(Alignment.GOOD),
    MINION(Alignment.EVIL),
    DEMON(Alignment.EVIL);

    private final Alignment alignment;

    RoleType(Alignment alignment) {
        this.alignment = alignment;
    }

    public Alignment alignment() {
        return alignment;
    }

    public boolean isEvil() {
        return alignment == Alignment.EVIL;
    }
}
