package com.belrovio.bloodtower.game;

import com.belrovio.bloodtower.role.Alignment;
import com.belrovio.bloodtower.role.Role;
import com.belrovio.bloodtower.role.Roles;

import java.util.UUID;

import net.minecraft.ChatFormatting;

import org.jetbrains.annotations.Nullable;

/**
 * One seated player and everything the game tracks about them.
 */
public final class PlayerState {

    public final UUID uuid;
    public final String name;
    /** Seat position in the circle; fixed once created. */
    public final int seat;

    /** The player's actual role; null until roles are dealt. */
    public Role realRole;
    /** The role the player believes they have. */
    public Role believedRole;
    /** Name tag color assigned by PlayerMarkers. */
    @Nullable
    public ChatFormatting color;

    public boolean alive = true;
    /** Dead players keep one vote until it is used. */
    public boolean ghostVoteUsed = false;

    /** Poisoned: the player's ability malfunctions. */
    public boolean poisoned = false;
    /** Monk: immune to the Demon's kill tonight. */
    public boolean protectedByMonk = false;
    /** Fortune Teller's red herring. */
    public boolean redHerring = false;
    /** Butler: the chosen master. */
    @Nullable
    public UUID butlerMaster = null;

    /** Slayer: the one shot has been used. */
    public boolean slayerShotUsed = false;
    /** Virgin: the ability has already been spent. */
    public boolean virginPowerSpent = false;

    /** Died during the current night (pending morning resolution). */
    public boolean diedTonight = false;
    /** Has nominated someone today (one nomination per player per day). */
    public boolean nominatedToday = false;
    /** Has been nominated today (one nomination received per player per day). */
    public boolean wasNominatedToday = false;

    /** Sleuth: the watched player. */
    @Nullable
    public UUID sleuthWatch = null;
    /** Sleuth: number of bluffs known. */
    public int sleuthBluffsKnown = 0;

    /** Conclave investigations used today. */
    public int investigationsToday = 0;
    /** Trample ability has been used. */
    public boolean trampleUsed = false;

    public PlayerState(UUID uuid, String name, int seat) {
        this.uuid = uuid;
        this.name = name;
        this.seat = seat;
    }

    public Alignment alignment() {
        // Throws a NullPointerException before roles are dealt, since realRole is null until then.
        return realRole.alignment();
    }

    /** Whether the real role's type counts as evil. */
    public boolean isEvil() {
        // Has the same null precondition as alignment().
        return realRole.type().isEvil();
    }

    /** Is this player's ability currently malfunctioning? */
    public boolean abilityMalfunctions() {
        // The Drunk always malfunctions, poisoned or not.
        return poisoned || realRole == Roles.DRUNK;
    }

    /** Alive, or dead with the ghost vote still unused. */
    public boolean canVote() {
        // A living player can always vote. A dead player can vote only until the ghost vote is
        // spent.
        return alive || !ghostVoteUsed;
    }

    /** Clears the day-scoped nomination flags. */
    public void resetDayFlags() {
        // investigationsToday is not reset here.
        nominatedToday = false;
        wasNominatedToday = false;
    }

    @Override
    public String toString() {
        // Safe to call before roles are dealt; a null role prints as "no role".
        return name + "(seat " + seat + ", " + (realRole == null ? "no role" : realRole.id()) + ")";
    }
}
