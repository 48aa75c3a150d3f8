package com.belrovio.bloodtower.game.info;

import com.belrovio.bloodtower.game.PlayerState;
import com.belrovio.bloodtower.role.Role;
import com.belrovio.bloodtower.role.RoleType;
import com.belrovio.bloodtower.role.Roles;

import java.util.List;

import net.minecraft.util.RandomSource;

/**
 * What a player registers as on information abilities. The Spy and the Recluse roll
 * anew on every check; everyone else registers as they truly are.
 */
public final class Registration {
    /** Chance a Spy registers as good. */
    public static final float SPY_GOOD_CHANCE = 0.70F;
    /** Chance a Recluse registers as evil, and as a Demon. */
    public static final float RECLUSE_EVIL_CHANCE = 0.50F;
    /**
     * Also decides, in registeredRole, how many of a Recluse's false roles show as the Imp.
     */
    public static final float RECLUSE_DEMON_CHANCE = 0.40F;
    /** Chance a Spy or a Recluse shows a false role. */
    public static final float SPY_FALSE_ROLE_CHANCE = 0.60F;
    public static final float RECLUSE_FALSE_ROLE_CHANCE = 0.40F;

    private Registration() {}

    /** Does this player register as evil on an alignment-sensitive ability? */
    public static boolean registersAsEvil(PlayerState p, RandomSource random) {
        // Evil 30% of the time (1 - 0.70). Each call re-rolls, so a caller needing one answer per
        // player must keep the result.
        if (p.realRole == Roles.SPY) return random.nextFloat() >= SPY_GOOD_CHANCE;
        if (p.realRole == Roles.RECLUSE) return random.nextFloat() < RECLUSE_EVIL_CHANCE;
        return p.isEvil();
    }

    /** Registers as a Demon specifically (on abilities that ask about Demons). */
    public static boolean registersAsDemon(PlayerState p, RandomSource random) {
        // Any Demon-type role always registers as a Demon; a Spy never does.
        if (p.realRole.type() == RoleType.DEMON) return true;
        if (p.realRole == Roles.RECLUSE) return random.nextFloat() < RECLUSE_DEMON_CHANCE;
        return false;
    }

    /** The role a player appears as to role-revealing abilities. */
    public static Role registeredRole(PlayerState p, RandomSource random) {
        // A Spy's false role here is always a Townsfolk.
        if (p.realRole == Roles.SPY && random.nextFloat() < SPY_FALSE_ROLE_CHANCE) {
            List<Role> good = Roles.ofType(RoleType.TOWNSFOLK);
            return good.get(random.nextInt(good.size()));
        }
        if (p.realRole == Roles.RECLUSE && random.nextFloat() < RECLUSE_FALSE_ROLE_CHANCE) {
            List<Role> evil = Roles.ofType(RoleType.MINION);
            // A Recluse shows the Imp 0.4 × 0.4 = 16% of the time, a random Minion 24%, and its
            // real role 60%.
            return random.nextFloat() < RECLUSE_DEMON_CHANCE ? Roles.IMP
                    : evil.get(random.nextInt(evil.size()));
        }
        return p.realRole;
    }
}
