/*
 * Holds one character's fixed data: its id, category, the wake position and kind of choice for the
 * first night and for later nights, and whether it is conclave-only. Alignment is not stored but
 * read from the category. The two wake checks report true only for a positive order number. The
 * display name and description are translation components built from the id, so each id needs
 * matching language entries.
 */
package com.belrovio.bloodtower.role;

import net.minecraft.network.chat.Component;

/**
 * One character: plain immutable data held in the {@link Roles} registry.
 */
public final class Role {

    private final String id;
    private final RoleType type;
    /**
     * The wake check treats any value of zero or below as not waking; positive values are sorted
     * ascending, so a smaller number wakes earlier.
     */
    private final int firstNightOrder;  // 0 = does not wake
    /**
     * Same rule for every night after the first: for example poisoner at 8 wakes before imp at 24,
     * while 0 keeps a role out of later nights.
     */
    private final int otherNightOrder;
    private final NightActionType firstNightAction;
    private final NightActionType otherNightAction;
    /**
     * Set only through the seven-argument constructor; the six-argument one passes false.
     */
    private final boolean conclaveOnly;

    /**
     * Package-private, so roles are created only inside this package, which in practice means the
     * Roles registry; this form marks the role as not conclave-only.
     */
    Role(String id, RoleType type, int firstNightOrder, NightActionType firstNightAction,
            int otherNightOrder, NightActionType otherNightAction) {
        this(id, type, firstNightOrder, firstNightAction, otherNightOrder, otherNightAction, false);
    }

    Role(String id, RoleType type, int firstNightOrder, NightActionType firstNightAction,
            int otherNightOrder, NightActionType otherNightAction, boolean conclaveOnly) {
        this.id = id;
        this.type = type;
        this.firstNightOrder = firstNightOrder;
        this.firstNightAction = firstNightAction;
        this.otherNightOrder = otherNightOrder;
        this.otherNightAction = otherNightAction;
        this.conclaveOnly = conclaveOnly;
    }

    /**
     * Conclave roles: offered only when the storyteller opts in to them.
     */
    public boolean conclaveOnly() {
        return conclaveOnly;
    }

    public String id() {
        return id; // localisation key suffix: "role.bloodtower." + id
    }

    public RoleType type() {
        return type;
    }

    /**
     * Derived from the type, so every MINION or DEMON is EVIL and every TOWNSFOLK or OUTSIDER is
     * GOOD; there is no per-role override.
     */
    public Alignment alignment() {
        return type.alignment();
    }

    public int firstNightOrder() {
        return firstNightOrder;
    }

    public int otherNightOrder() {
        return otherNightOrder;
    }

    public NightActionType firstNightAction() {
        return firstNightAction;
    }

    public NightActionType otherNightAction() {
        return otherNightAction;
    }

    public boolean wakesFirstNight() {
        return firstNightOrder > 0;
    }

    public boolean wakesOtherNights() {
        return otherNightOrder > 0;
    }

    public Component displayName() {
        return Component.translatable("role.bloodtower." + id);
    }

    public Component description() {
        // The description key is the name key plus ".desc", for example
        // "role.bloodtower.imp.desc".
        return Component.translatable("role.bloodtower." + id + ".desc");
    }

    @Override
    public String toString() {
        return "Role[" + id + "]";
    }
}
