/*
 * Builds the information that info roles are offered, as a Suggestion: an ordered list of
 * translatable variants plus the index of the default. Each public method reads players from
 * game.playersInSeatOrder() and takes every random roll from game.random(). It asks Registration
 * how a Spy or Recluse registers, and uses viewer.abilityMalfunctions() to choose a false or
 * random default instead of the truthful one. Shared private helpers build the texts:
 * candidatesOf, pairText and falseRolePair for role pairs, learnRole for single roles, and
 * numberSuggestion for counts.
 */
package com.belrovio.bloodtower.game.info;

import com.belrovio.bloodtower.game.Game;
import com.belrovio.bloodtower.game.PlayerState;
import com.belrovio.bloodtower.role.Role;
import com.belrovio.bloodtower.role.RoleType;
import com.belrovio.bloodtower.role.Roles;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;

/**
 * Information generation for the info roles. Each ability returns a {@link Suggestion}:
 * the truthful variants plus plausible false ones, with one marked as the default.
 * A malfunctioning (poisoned or drunk) viewer gets a false variant or a random pick as
 * the default instead of the truth.
 */
public final class InfoGenerator {

    /** A selectable piece of information: its label and the text shown to the player. */
    public record Variant(Component label, Component playerText) {
        /**
         * Every variant built in this class uses the same component as both its label and its
         * player text.
         */
        static Variant of(Component text) { return new Variant(text, text); }
    }

    /**
     * defaultIndex must point into variants, or defaultVariant fails in List.get; each builder
     * below derives it from the size of the list it has just built.
     */
    public record Suggestion(List<Variant> variants, int defaultIndex) {
        public Variant defaultVariant() { return variants.get(defaultIndex); }
    }

    private InfoGenerator() {}

    // ---- first-night information ----

    public static Suggestion washerwoman(Game game, PlayerState viewer) {
        // The key selects both the translation template and, through pairText, the text of the
        // truthful pair.
        return roleInfo(game, viewer, RoleType.TOWNSFOLK, "washerwoman");
    }

    public static Suggestion librarian(Game game, PlayerState viewer) {
        RandomSource random = game.random();
        // The candidates leave out the viewer and may include a Spy shown as a random Outsider.
        List<Candidate> candidates = candidatesOf(game, viewer, RoleType.OUTSIDER);
        boolean malfunction = viewer.abilityMalfunctions();
        List<Variant> variants = new ArrayList<>();
        Component noneText = Component.translatable("bloodtower.info.librarian.none");

        if (candidates.isEmpty()) {
            // No Outsider candidate: "none" is the truth, with one false pair beside it.
            variants.add(Variant.of(noneText));
            variants.add(Variant.of(falseRolePair(game, viewer, RoleType.OUTSIDER, random)));
            // With no candidate, a malfunctioning viewer gets the false pair (index 1) half the
            // time and the truthful "none" (index 0) otherwise.
            int def = malfunction && random.nextBoolean() ? 1 : 0;
            return new Suggestion(variants, def);
        }
        // The candidate is picked uniformly, so index 0 is the truth and indexes 1 and 2 are both
        // false whenever some candidate exists.
        Candidate target = candidates.get(random.nextInt(candidates.size()));
        variants.add(Variant.of(pairText(game, viewer, target, "librarian", random)));
        variants.add(Variant.of(noneText));
        variants.add(Variant.of(falseRolePair(game, viewer, RoleType.OUTSIDER, random)));
        // When malfunctioning, the default is picked at random between the two false variants.
        return new Suggestion(variants, malfunction ? (random.nextBoolean() ? 1 : 2) : 0);
    }

    public static Suggestion investigator(Game game, PlayerState viewer) {
        return roleInfo(game, viewer, RoleType.MINION, "investigator");
    }

    public static Suggestion chef(Game game, PlayerState viewer) {
        RandomSource random = game.random();
        List<PlayerState> circle = game.playersInSeatOrder();
        // Alignment is rolled once per player per call, so a Spy or Recluse counts consistently in
        // both adjacent pairs they belong to.
        boolean[] evil = new boolean[circle.size()];
        for (int i = 0; i < circle.size(); i++) {
            evil[i] = Registration.registersAsEvil(circle.get(i), random);
        }
        int pairs = 0;
        // The modulo wraps the circle: with 5 seats and evil players in seats 4 and 0, i = 4 pairs
        // with (4+1)%5 = 0 and counts one pair.
        for (int i = 0; i < circle.size(); i++) {
            if (evil[i] && evil[(i + 1) % circle.size()]) pairs++;
        }
        // Reported values above 3 are capped by numberSuggestion; with 4 true pairs, a healthy
        // default is the "3" variant.
        int reported = viewer.abilityMalfunctions() ? plausibleWrongNumber(pairs, 3, random) : pairs;
        return numberSuggestion("bloodtower.info.chef", reported, 3);
    }

    public static Suggestion empath(Game game, PlayerState viewer) {
        RandomSource random = game.random();
        // The set holds zero, one or two players; when the same living player is nearest on both
        // sides, they count once.
        Set<PlayerState> neighbors = aliveNeighbors(game, viewer);
        int count = 0;
        for (PlayerState n : neighbors) {
            if (Registration.registersAsEvil(n, random)) count++;
        }
        int reported = viewer.abilityMalfunctions() ? plausibleWrongNumber(count, 2, random) : count;
        return numberSuggestion("bloodtower.info.empath", reported, 2);
    }

    public static Suggestion fortuneTeller(Game game, PlayerState viewer, PlayerState first, PlayerState second) {
        RandomSource random = game.random();
        // A red herring makes the answer yes on its own, and short-circuiting then skips the Demon
        // rolls entirely.
        boolean yes = first.redHerring || second.redHerring
                || Registration.registersAsDemon(first, random) || Registration.registersAsDemon(second, random);
        // The coin flip ignores the truth, so a malfunctioning answer can still happen to be
        // right.
        if (viewer.abilityMalfunctions()) yes = random.nextBoolean();
        List<Variant> variants = List.of(
                Variant.of(Component.translatable("bloodtower.info.fortune_teller.yes", first.name, second.name)),
                Variant.of(Component.translatable("bloodtower.info.fortune_teller.no", first.name, second.name)));
        // Variant 0 is always yes and variant 1 is always no; only the default index carries the
        // answer.
        return new Suggestion(variants, yes ? 0 : 1);
    }

    // ---- learning a player's role ----

    public static Suggestion undertaker(Game game, PlayerState viewer, PlayerState executed) {
        return learnRole(game, viewer, executed, "bloodtower.info.undertaker");
    }

    public static Suggestion ravenkeeper(Game game, PlayerState viewer, PlayerState target) {
        return learnRole(game, viewer, target, "bloodtower.info.ravenkeeper");
    }

    /**
     * Offers growing lists of roles found on the victim. A healthy viewer gets the Demon
     * bluffs not yet shown to them; a malfunctioning one gets up to three random roles in play.
     */
    public static Suggestion sleuth(Game game, PlayerState viewer, PlayerState victim) {
        boolean malfunction = viewer.abilityMalfunctions();
        List<Role> pool = new ArrayList<>();
        if (malfunction) {
            List<Role> inPlay = new ArrayList<>();
            for (PlayerState p : game.playersInSeatOrder()) {
                // Each role is listed once even if several players hold it, keeping seat order
                // before the random draw.
                if (!inPlay.contains(p.realRole)) inPlay.add(p.realRole);
            }
            RandomSource random = game.random();
            while (!inPlay.isEmpty() && pool.size() < 3) {
                // Removing the drawn role prevents repeats, and the pool stops at three or when
                // roles run out.
                pool.add(inPlay.remove(random.nextInt(inPlay.size())));
            }
        } else {
            // Skip the bluffs this viewer already knows.
            List<Role> bluffs = game.demonBluffs();
            // sleuthBluffsKnown is read here but never updated; with 3 bluffs and 1 known, the
            // pool is bluffs 1 and 2.
            for (int i = Math.min(viewer.sleuthBluffsKnown, bluffs.size()); i < bluffs.size(); i++) {
                pool.add(bluffs.get(i));
            }
            // If every bluff is already known, offer them all again.
            if (pool.isEmpty()) pool.addAll(bluffs);
        }
        List<Variant> variants = new ArrayList<>();
        // Variant k names the first k pool roles: for pool [A, B], the variants are "A" and "A,
        // B", and the default is the single-role one.
        for (int count = 1; count <= pool.size(); count++) {
            Component names = Component.empty();
            for (int i = 0; i < count; i++) {
                // The copy yields a mutable component to append to, because names is typed as
                // Component.
                if (i > 0) names = names.copy().append(Component.literal(", "));
                names = names.copy().append(pool.get(i).displayName());
            }
            variants.add(Variant.of(Component.translatable("bloodtower.info.sleuth.body",
                    victim.name, names)));
        }
        // The pool is empty only when there are no bluffs, or a malfunctioning viewer sees no
        // players at all.
        if (variants.isEmpty()) {
            variants.add(Variant.of(Component.translatable("bloodtower.info.sleuth.nothing", victim.name)));
        }
        return new Suggestion(variants, 0);
    }

    // ---- internals ----

    private record Candidate(PlayerState player, Role shownRole) {}

    /**
     * Variant order is: the random target, then the next candidate in seat order if there is one,
     * then the false pair.
     */
    private static Suggestion roleInfo(Game game, PlayerState viewer, RoleType type, String key) {
        RandomSource random = game.random();
        List<Candidate> candidates = candidatesOf(game, viewer, type);
        boolean malfunction = viewer.abilityMalfunctions();
        List<Variant> variants = new ArrayList<>();

        if (!candidates.isEmpty()) {
            Candidate target = candidates.get(random.nextInt(candidates.size()));
            variants.add(Variant.of(pairText(game, viewer, target, key, random)));
            if (candidates.size() > 1) {
                // A second truthful variant, naming the next candidate.
                Candidate other = candidates.get((candidates.indexOf(target) + 1) % candidates.size());
                variants.add(Variant.of(pairText(game, viewer, other, key, random)));
            }
        }
        // Always one false variant; it is the default when there is no candidate or the
        // ability malfunctions.
        variants.add(Variant.of(falseRolePair(game, viewer, type, random)));
        int def = candidates.isEmpty() || malfunction ? variants.size() - 1 : 0;
        return new Suggestion(variants, def);
    }

    /**
     * The viewer is skipped; a player whose real type matches is shown as their real role, and a
     * Spy or Recluse may be shown as a random role of the asked type.
     */
    private static List<Candidate> candidatesOf(Game game, PlayerState viewer, RoleType type) {
        RandomSource random = game.random();
        List<Candidate> candidates = new ArrayList<>();
        for (PlayerState p : game.playersInSeatOrder()) {
            if (p == viewer) continue;
            if (p.realRole.type() == type) {
                candidates.add(new Candidate(p, p.realRole));
            } else if (p.realRole == Roles.SPY && (type == RoleType.TOWNSFOLK || type == RoleType.OUTSIDER)
                    && random.nextFloat() < Registration.SPY_FALSE_ROLE_CHANCE) {
                candidates.add(new Candidate(p, randomRoleOf(type, random)));
            } else if (p.realRole == Roles.RECLUSE && type == RoleType.MINION
                    && random.nextFloat() < Registration.RECLUSE_FALSE_ROLE_CHANCE) {
                // The Recluse can pass for a Minion.
                candidates.add(new Candidate(p, randomRoleOf(type, random)));
            }
        }
        return candidates;
    }

    private static Component pairText(Game game, PlayerState viewer, Candidate target, String key, RandomSource random) {
        // The decoy excludes both the viewer and the target; with no third player it is null, and
        // the target is named twice.
        PlayerState decoy = randomOtherPlayer(game, viewer, target.player, random);
        String first = target.player.name, second = decoy == null ? target.player.name : decoy.name;
        // The random swap keeps the true player's position from giving away which name is correct.
        if (random.nextBoolean()) { String t = first; first = second; second = t; }
        return Component.translatable("bloodtower.info." + key, first, second, target.shownRole.displayName());
    }

    private static Component falseRolePair(Game game, PlayerState viewer, RoleType type, RandomSource random) {
        // The copy lets players be removed without touching the game's list; b falls back to a
        // when only one other player exists.
        List<PlayerState> others = new ArrayList<>(game.playersInSeatOrder());
        others.remove(viewer);
        PlayerState a = others.get(random.nextInt(others.size()));
        others.remove(a);
        PlayerState b = others.isEmpty() ? a : others.get(random.nextInt(others.size()));
        // Same template as the truthful variant, with two random players and a random role of the type.
        String key = switch (type) {
            case TOWNSFOLK -> "washerwoman";
            case OUTSIDER -> "librarian";
            case MINION -> "investigator";
            case DEMON -> "investigator";
        };
        return Component.translatable("bloodtower.info." + key, a.name, b.name,
                randomRoleOf(type, random).displayName());
    }

    private static Suggestion learnRole(Game game, PlayerState viewer, PlayerState target, String key) {
        RandomSource random = game.random();
        // For a Spy showing a Chef, the variants become [Chef, Spy, random wrong]; the random role
        // excludes only the real role, so it can repeat the registered one.
        Role registered = Registration.registeredRole(target, random);
        Role randomWrong = randomAnyRoleExcept(game, target.realRole, random);
        List<Variant> variants = new ArrayList<>();
        variants.add(Variant.of(Component.translatable(key, target.name, registered.displayName())));
        if (registered != target.realRole) {
            variants.add(Variant.of(Component.translatable(key, target.name, target.realRole.displayName())));
        }
        variants.add(Variant.of(Component.translatable(key, target.name, randomWrong.displayName())));
        // The random wrong role is always last, so a malfunctioning viewer defaults to it.
        int def = viewer.abilityMalfunctions() ? variants.size() - 1 : 0;
        return new Suggestion(variants, def);
    }

    private static Suggestion numberSuggestion(String key, int reported, int max) {
        List<Variant> variants = new ArrayList<>();
        // Variant i shows the number i, so the default index equals the reported number, clamped
        // to max.
        for (int i = 0; i <= max; i++) variants.add(Variant.of(Component.translatable(key, i)));
        return new Suggestion(variants, Math.min(reported, max));
    }

    /** Nearest living player each side who isn't the viewer, so a corpse never inflates the count. */
    private static Set<PlayerState> aliveNeighbors(Game game, PlayerState viewer) {
        List<PlayerState> circle = game.playersInSeatOrder();
        int idx = circle.indexOf(viewer);
        Set<PlayerState> neighbors = new LinkedHashSet<>();
        int n = circle.size();
        // Walks clockwise to the first living non-viewer, bounded by n steps; with viewer 2 of 5
        // and seat 3 dead, the neighbours are seats 4 and 1.
        for (int step = 1; step < n; step++) {
            PlayerState p = circle.get((idx + step) % n);
            if (p.alive && p != viewer) { neighbors.add(p); break; }
        }
        for (int step = 1; step < n; step++) {
            PlayerState p = circle.get((idx - step + n) % n);
            if (p.alive && p != viewer) { neighbors.add(p); break; }
        }
        return neighbors;
    }

    private static PlayerState randomOtherPlayer(Game game, PlayerState viewer, PlayerState exclude, RandomSource random) {
        List<PlayerState> others = new ArrayList<>(game.playersInSeatOrder());
        others.remove(viewer);
        others.remove(exclude);
        if (others.isEmpty()) return null;
        return others.get(random.nextInt(others.size()));
    }

    private static Role randomRoleOf(RoleType type, RandomSource random) {
        List<Role> roles = Roles.ofType(type);
        return roles.get(random.nextInt(roles.size()));
    }

    private static Role randomAnyRoleExcept(Game game, Role except, RandomSource random) {
        // The role list depends on conclave.investigationActive(); removing a role not in it
        // leaves the list unchanged.
        List<Role> all = new ArrayList<>(Roles.script(game.settings().conclave.investigationActive()));
        all.remove(except);
        return all.get(random.nextInt(all.size()));
    }

    private static int plausibleWrongNumber(int truth, int max, RandomSource random) {
        int value = random.nextInt(max + 1);
        // Shifting by 1 to max modulo max+1 always lands on a different value; with max 2 and
        // truth 1, a roll of 1 plus a shift of 2 gives (1+1+1)%3 = 0.
        if (value == truth) value = (value + 1 + random.nextInt(max)) % (max + 1);
        return value;
    }
}
