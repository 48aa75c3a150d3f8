/*
 * Kinds of task, each with an id used for lookups and translation keys and the number of steps
 * needed to complete it. byId scans the values in order and returns null for an unknown id.
 */
package com.belrovio.bloodtower.harpy;

import org.jetbrains.annotations.Nullable;

/**
 * The task kinds, each with the number of steps it takes.
 */
public enum HarpyTask {
    CLOCK("clock", 6),
    LANTERN("lantern", 4),
    LEDGER("ledger", 8),
    BOILER("boiler", 20),
    DISHES("dishes", 10);

    public final String id;
    /** Steps to completion. */
    public final int steps;

    HarpyTask(String id, int steps) {
        this.id = id;
        this.steps = steps;
    }

    public String nameKey() { return "bloodtower.harpy.task." + id; }

    public String hintKey() { return "bloodtower.harpy.task." + id + ".hint"; }

    @Nullable
    public static HarpyTask byId(String id) {
        for (HarpyTask task : values()) if (task.id.equals(id)) return task;
        return null;
    }
}
