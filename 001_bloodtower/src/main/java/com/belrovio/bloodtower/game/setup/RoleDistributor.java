package com.belrovio.bloodtower.game.setup;

import com.belrovio.bloodtower.game.PlayerState;
import com.belrovio.bloodtower.role.Role;
import com.belrovio.bloodtower.role.RoleType;
import com.belrovio.bloodtower.role.Roles;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.util.RandomSource;

/**
 * Assigns roles to players using the Trouble Brewing per-count base
 * distribution table (5–15): how many Townsfolk / Outsiders / Minions / (always 1)
 * Demon.
 *
 * <ul>
 *   <li>Baron in play swaps up to 2 Townsfolk for 2 Outsiders.</li>
 *   <li>The Drunk is given a Townsfolk {@code believedRole} that is not in play.</li>
 * </ul>
 */
public final class RoleDistributor {

    private RoleDistributor() {
    }

    /** {@code [townsfolk, outsiders, minions, demons(1)]} for the given player count. */
    public static int[] baseCounts(int players) {
        // Each row sums to the player count, e.g. 7 -> 5+0+1+1.
        return switch (players) {
            case 5 -> new int[] {3, 0, 1, 1};
            case 6 -> new int[] {3, 1, 1, 1};
            case 7 -> new int[] {5, 0, 1, 1};
            case 8 -> new int[] {5, 1, 1, 1};
            case 9 -> new int[] {5, 2, 1, 1};
            case 10 -> new int[] {7, 0, 2, 1};
            case 11 -> new int[] {7, 1, 2, 1};
            case 12 -> new int[] {7, 2, 2, 1};
            case 13 -> new int[] {9, 0, 3, 1};
            case 14 -> new int[] {9, 1, 3, 1};
            case 15 -> new int[] {9, 2, 3, 1};
            default -> throw new IllegalArgumentException("Unsupported player count: " + players);
        };
    }

    /** Deals roles to the players; fills {@code realRole} and {@code believedRole}. */
    public static void distribute(List<PlayerState> players, RandomSource random) {
        distribute(players, random, false);
    }

    /** Same, optionally forcing the Sleuth in as one of the Townsfolk. */
    public static void distribute(List<PlayerState> players, RandomSource random, boolean withSleuth) {
        distribute(players, random, withSleuth, List.of());
    }

    /**
     * Same, but the given {@code locked} roles are included first within their
     * type's count; if more are given than fit, a random subset of them is kept.
     * The remaining slots are filled at random.
     */
    public static void distribute(List<PlayerState> players, RandomSource random,
            boolean withSleuth, List<Role> locked) {
        int n = players.size();
        // Throws IllegalArgumentException for fewer than 5 or more than 15 players, before any
        // role is assigned.
        int[] counts = baseCounts(n);
        int townsfolkCount = counts[0];
        int outsiderCount = counts[1];
        int minionCount = counts[2];
        // counts[3] is always 1 (Demon).

        // Minions first, since the Baron changes the Outsider count.
        List<Role> minionPool = new ArrayList<>(Roles.ofType(RoleType.MINION));
        // ofType keeps only Minions and collapses duplicates, so listing the same locked role
        // twice reserves just one slot.
        List<Role> minions = pick(ofType(locked, RoleType.MINION), minionPool, minionCount, random);

        // Baron adds up to 2 Outsiders in place of Townsfolk.
        if (minions.contains(Roles.BARON)) {
            // Outsider counts in the table are only 0 to 2, so add is always 2. For example, 9
            // players {5,2,1,1} become 3 Townsfolk and 4 Outsiders, and the total stays 9.
            int add = Math.min(2, 4 - outsiderCount);
            outsiderCount += add;
            townsfolkCount -= add;
        }

        List<Role> outsiderPool = new ArrayList<>(Roles.ofType(RoleType.OUTSIDER));
        List<Role> outsiders = pick(ofType(locked, RoleType.OUTSIDER), outsiderPool, outsiderCount, random);

        // The Sleuth is not in the regular Townsfolk pool; when enabled it is
        // added to the pool and required.
        List<Role> townsfolkPool = new ArrayList<>(Roles.ofType(RoleType.TOWNSFOLK));
        List<Role> townsfolkLocked = ofType(locked, RoleType.TOWNSFOLK);
        if (withSleuth) {
            townsfolkPool.add(Roles.SLEUTH);
            if (!townsfolkLocked.contains(Roles.SLEUTH)) townsfolkLocked.add(0, Roles.SLEUTH);
        }
        List<Role> townsfolk = pick(townsfolkLocked, townsfolkPool, townsfolkCount, random);

        Role drunkBelief = null;
        if (outsiders.contains(Roles.DRUNK)) {
            // This is copied from townsfolkPool, which holds the Sleuth when it was enabled; that
            // is why it is removed below.
            List<Role> notInPlay = new ArrayList<>(townsfolkPool);
            notInPlay.removeAll(townsfolk);
            notInPlay.remove(Roles.SLEUTH); // Sleuth is never used as the Drunk's belief.
            if (!notInPlay.isEmpty()) {
                shuffle(notInPlay, random);
                drunkBelief = notInPlay.get(0);
            } else {
                drunkBelief = Roles.DRUNK; // nothing to fake with — believes itself (edge case)
            }
        }

        // Build the deal bag.
        List<Role> bag = new ArrayList<>();
        bag.addAll(townsfolk);
        bag.addAll(outsiders);
        bag.addAll(minions);
        // The Demon is always the Imp; locked Demon roles are never read.
        bag.add(Roles.IMP);
        shuffle(bag, random);

        for (int i = 0; i < n; i++) {
            PlayerState p = players.get(i);
            p.realRole = bag.get(i);
            // Only the Drunk believes a different role; every other player believes their real
            // one.
            p.believedRole = (p.realRole == Roles.DRUNK) ? drunkBelief : p.realRole;
        }
    }

    /**
     * Default Fortune Teller Red Herring: a random Good player. Returns null when
     * no Fortune Teller is in play.
     */
    public static PlayerState pickDefaultRedHerring(List<PlayerState> players, RandomSource random) {
        boolean hasFortuneTeller = players.stream().anyMatch(p -> p.realRole == Roles.FORTUNE_TELLER);
        if (!hasFortuneTeller) return null;
        List<PlayerState> good = players.stream().filter(p -> !p.isEvil()).collect(Collectors.toList());
        return good.get(random.nextInt(good.size()));
    }

    /**
     * Up to 3 good roles that are not in play, for the Demon to bluff.
     */
    public static List<Role> pickDemonBluffs(List<PlayerState> players, RandomSource random) {
        List<Role> inPlay = new ArrayList<>();
        for (PlayerState p : players) {
            inPlay.add(p.realRole);
            // Believed roles count as in play, so the Drunk's fake Townsfolk is never offered as a
            // bluff.
            inPlay.add(p.believedRole);
        }
        List<Role> townsfolkOut = new ArrayList<>(Roles.ofType(RoleType.TOWNSFOLK).stream()
                .filter(role -> !inPlay.contains(role)).toList());
        List<Role> outsidersOut = new ArrayList<>(Roles.ofType(RoleType.OUTSIDER).stream()
                .filter(role -> !inPlay.contains(role) && role != Roles.DRUNK).toList());
        shuffle(townsfolkOut, random);
        shuffle(outsidersOut, random);

        List<Role> bluffs = new ArrayList<>();
        // two townsfolk, then an outsider, then townsfolk again — only ever good roles
        for (Role r : townsfolkOut) if (bluffs.size() < 2) bluffs.add(r);
        if (!outsidersOut.isEmpty()) bluffs.add(outsidersOut.get(0));
        // This only adds a role when no Outsider was available or fewer than 2 Townsfolk were. The
        // contains check skips the two already taken. The result may still hold fewer than 3
        // roles.
        for (Role r : townsfolkOut) if (bluffs.size() < 3 && !bluffs.contains(r)) bluffs.add(r);
        // If still short, top up with remaining Outsiders.
        for (Role r : outsidersOut) if (bluffs.size() < 3 && !bluffs.contains(r)) bluffs.add(r);
        return bluffs;
    }

    /** The subset of {@code required} that belongs to {@code type}, in order, without duplicates. */
    private static List<Role> ofType(List<Role> required, RoleType type) {
        // Returns a fresh mutable list, which lets distribute insert the Sleuth at its head.
        List<Role> filtered = new ArrayList<>();
        for (Role role : required) {
            if (role.type() == type && !filtered.contains(role)) filtered.add(role);
        }
        return filtered;
    }

    /**
     * Up to {@code count} roles from {@code pool}: every {@code required} role
     * that is in the pool is included first, then the remaining slots are filled
     * with roles chosen uniformly at random. If more roles are required than
     * fit, a uniform sample of the required set is kept instead.
     */
    private static List<Role> pick(List<Role> required, List<Role> pool, int count, RandomSource random) {
        List<Role> chosen = new ArrayList<>(required);
        // Locked roles that are not in the pool are dropped here. The Sleuth survives only because
        // it was added to the Townsfolk pool above.
        chosen.retainAll(pool);
        if (chosen.size() > count) {
            shuffle(chosen, random);
            return new ArrayList<>(chosen.subList(0, count));
        }
        List<Role> rest = new ArrayList<>(pool);
        rest.removeAll(chosen);
        shuffle(rest, random);
        for (Role role : rest) {
            if (chosen.size() >= count) break;
            chosen.add(role);
        }
        return chosen;
    }

    private static <T> void shuffle(List<T> list, RandomSource random) {
        // Seeds a java.util.Random from the game's RandomSource, so every shuffle follows that
        // source's state.
        Collections.shuffle(list, new java.util.Random(random.nextLong()));
    }
}
