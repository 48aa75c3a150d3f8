/*
 * Builds the whole character list at class load: each public static field calls register, which
 * creates the Role and stores it in an insertion-ordered map keyed by id. Lookup, script and type
 * queries read that map in declaration order, while the two night-order queries re-sort by wake
 * number. Field order therefore sets the order roles appear in scripts and type lists.
 */
package com.belrovio.bloodtower.role;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * The role registry, kept in registration order.
 */
public final class Roles {

    /**
     * Must be declared above the role fields, because static initialisers run top to bottom;
     * placed below them, register would find this map still null and class loading would fail with
     * a NullPointerException.
     */
    private static final Map<String, Role> BY_ID = new LinkedHashMap<>();

    private Roles() {
    }

    /**
     * Shorthand for ordinary roles: always registers with conclaveOnly false.
     */
    private static Role register(String id, RoleType type,
            int firstNightOrder, NightActionType firstNightAction,
            int otherNightOrder, NightActionType otherNightAction) {
        return register(id, type, firstNightOrder, firstNightAction, otherNightOrder, otherNightAction, false);
    }

    private static Role register(String id, RoleType type,
            int firstNightOrder, NightActionType firstNightAction,
            int otherNightOrder, NightActionType otherNightAction, boolean conclaveOnly) {
        Role role = new Role(id, type, firstNightOrder, firstNightAction,
                otherNightOrder, otherNightAction, conclaveOnly);
        // An id that is already present has its value replaced, but keeps its original position in
        // the map's iteration order.
        BY_ID.put(id, role);
        return role;
    }

    // ---- Townsfolk ---------------------------------------------------------

    public static final Role WASHERWOMAN = register("washerwoman", RoleType.TOWNSFOLK,
            30, NightActionType.INFO, 0, NightActionType.NONE);
    public static final Role LIBRARIAN = register("librarian", RoleType.TOWNSFOLK,
            31, NightActionType.INFO, 0, NightActionType.NONE);
    public static final Role INVESTIGATOR = register("investigator", RoleType.TOWNSFOLK,
            32, NightActionType.INFO, 0, NightActionType.NONE);
    public static final Role CHEF = register("chef", RoleType.TOWNSFOLK,
            33, NightActionType.INFO, 0, NightActionType.NONE);
    /**
     * Wakes on both kinds of night: 34 on the first night and 60 on later ones.
     */
    public static final Role EMPATH = register("empath", RoleType.TOWNSFOLK,
            34, NightActionType.INFO, 60, NightActionType.INFO);
    public static final Role FORTUNE_TELLER = register("fortune_teller", RoleType.TOWNSFOLK,
            35, NightActionType.CHOOSE_TWO_PLAYERS, 61, NightActionType.CHOOSE_TWO_PLAYERS);
    /**
     * A first-night order of 0 keeps it out of firstNightOrder(), but 50 places it in
     * otherNightOrder().
     */
    public static final Role UNDERTAKER = register("undertaker", RoleType.TOWNSFOLK,
            0, NightActionType.NONE, 50, NightActionType.INFO);
    public static final Role MONK = register("monk", RoleType.TOWNSFOLK,
            0, NightActionType.NONE, 13, NightActionType.CHOOSE_PLAYER);
    public static final Role RAVENKEEPER = register("ravenkeeper", RoleType.TOWNSFOLK,
            0, NightActionType.NONE, 41, NightActionType.CHOOSE_PLAYER);
    public static final Role VIRGIN = register("virgin", RoleType.TOWNSFOLK,
            0, NightActionType.NONE, 0, NightActionType.NONE);
    public static final Role SLAYER = register("slayer", RoleType.TOWNSFOLK,
            0, NightActionType.NONE, 0, NightActionType.NONE);
    public static final Role SOLDIER = register("soldier", RoleType.TOWNSFOLK,
            0, NightActionType.NONE, 0, NightActionType.NONE);
    public static final Role MAYOR = register("mayor", RoleType.TOWNSFOLK,
            0, NightActionType.NONE, 0, NightActionType.NONE);

    // ---- Conclave: Townsfolk -----------------------------------------------

    public static final Role SLEUTH = register("sleuth", RoleType.TOWNSFOLK,
            0, NightActionType.NONE, 14, NightActionType.CHOOSE_PLAYER, true);

    // ---- Outsiders ---------------------------------------------------------

    public static final Role BUTLER = register("butler", RoleType.OUTSIDER,
            36, NightActionType.CHOOSE_PLAYER, 62, NightActionType.CHOOSE_PLAYER);
    public static final Role DRUNK = register("drunk", RoleType.OUTSIDER,
            0, NightActionType.NONE, 0, NightActionType.NONE);
    public static final Role RECLUSE = register("recluse", RoleType.OUTSIDER,
            0, NightActionType.NONE, 0, NightActionType.NONE);
    public static final Role SAINT = register("saint", RoleType.OUTSIDER,
            0, NightActionType.NONE, 0, NightActionType.NONE);

    // ---- Minions -----------------------------------------------------------

    public static final Role POISONER = register("poisoner", RoleType.MINION,
            17, NightActionType.CHOOSE_PLAYER, 8, NightActionType.CHOOSE_PLAYER);
    /**
     * With 48 on the first night and 68 later, it has the highest number in both lists, so it
     * wakes last each night.
     */
    public static final Role SPY = register("spy", RoleType.MINION,
            48, NightActionType.GRIMOIRE, 68, NightActionType.GRIMOIRE);
    public static final Role SCARLET_WOMAN = register("scarlet_woman", RoleType.MINION,
            0, NightActionType.NONE, 19, NightActionType.INFO);
    /**
     * Zero on both nights, so it appears in neither night-order list.
     */
    public static final Role BARON = register("baron", RoleType.MINION,
            0, NightActionType.NONE, 0, NightActionType.NONE);

    // ---- Demons ------------------------------------------------------------

    public static final Role IMP = register("imp", RoleType.DEMON,
            0, NightActionType.NONE, 24, NightActionType.CHOOSE_PLAYER);

    // ---- Lookup ------------------------------------------------------------

    @Nullable
    public static Role byId(String id) {
        // Returns null for any id that was never registered.
        return BY_ID.get(id);
    }

    public static List<Role> all() {
        // An unmodifiable snapshot in registration order; later map changes do not show up in it.
        return List.copyOf(BY_ID.values());
    }

    /**
     * The script: conclave-only roles are excluded unless the storyteller
     * opts in.
     */
    public static List<Role> script(boolean withConclave) {
        // With true, every role passes; with false, conclave-only roles are dropped, which among
        // these registrations is only SLEUTH.
        return BY_ID.values().stream().filter(r -> withConclave || !r.conclaveOnly()).toList();
    }

    public static List<Role> ofType(RoleType type) {
        // Excludes conclave roles by default: ofType(TOWNSFOLK) omits SLEUTH, while
        // ofType(TOWNSFOLK, true) lists it after MAYOR.
        return ofType(type, false);
    }

    public static List<Role> ofType(RoleType type, boolean withConclave) {
        return BY_ID.values().stream()
                .filter(r -> r.type() == type && (withConclave || !r.conclaveOnly()))
                .toList();
    }

    /** Roles that wake on a first night, in wake order. */
    public static List<Role> firstNightOrder() {
        // The stream result is unmodifiable, so it is copied into an ArrayList before sorting. The
        // sort is stable, so equal numbers keep registration order. There is no conclave filter
        // here. Traced: poisoner 17, washerwoman 30, librarian 31, investigator 32, chef 33,
        // empath 34, fortune teller 35, butler 36, spy 48.
        List<Role> roles = new ArrayList<>(BY_ID.values().stream()
                .filter(Role::wakesFirstNight).toList());
        roles.sort(Comparator.comparingInt(Role::firstNightOrder));
        return roles;
    }

    /** Roles that wake on later nights, in wake order. */
    public static List<Role> otherNightOrder() {
        // Same copy-and-sort approach using the later-night numbers: poisoner 8, monk 13, sleuth
        // 14, scarlet woman 19, imp 24, ravenkeeper 41, undertaker 50, empath 60, fortune teller
        // 61, butler 62, spy 68.
        List<Role> roles = new ArrayList<>(BY_ID.values().stream()
                .filter(Role::wakesOtherNights).toList());
        roles.sort(Comparator.comparingInt(Role::otherNightOrder));
        return roles;
    }
}
