package com.belrovio.bloodtower.paintball;

/** The two sides of the paint war. */
public enum PaintballTeam {

    /**
     * ARGB with a full-alpha high byte.
     */
    RED(0xFFE0483F),

    BLUE(0xFF3F7FE0);

    /** The ARGB colour of this team. */
    public final int color;

    PaintballTeam(int color) {
        this.color = color;
    }

    /** The other side. */
    public PaintballTeam other() {
        return this == RED ? BLUE : RED;
    }

    /** The lang key of this team's name. */
    public String key() {
        // Gives bloodtower.paintball.team.red or bloodtower.paintball.team.blue.
        return "bloodtower.paintball.team." + name().toLowerCase();
    }
}
