package com.belrovio.bloodtower.hunt;

import com.belrovio.bloodtower.economy.PlayerEconomy;

/**
 * End-of-round scoring. Points are awarded per player, by role, and credited
 * to the persistent {@link PlayerEconomy}, with a participation floor.
 */
public final class HuntScore {

    private static final int PARTICIPATION = 5;

    private HuntScore() {
    }

    public static void award(HuntGame game, boolean seekerWins) {
        PlayerEconomy data = PlayerEconomy.get(game.server());
        for (HuntPlayer p : game.players()) {
            int points = PARTICIPATION;
            // Every role but Seeker, Traitor and Spectator included, is scored as a hider.
            switch (p.role) {
                case SEEKER -> points += seekerPoints(game, p, seekerWins);
                default -> points += hiderPoints(game, p, seekerWins);
            }
            p.pointsEarned = points;
            // Each player is credited at least the participation 5, even with no other score.
            data.add(p.uuid, points);
            game.log("score " + p.name + " +" + points);
        }
    }

    private static int seekerPoints(HuntGame game, HuntPlayer p, boolean seekerWins) {
        int pts = p.kills * 12;
        if (seekerWins) {
            // Fast clears are worth more: the remaining hunt time is a bonus.
            pts += 20 + game.ticksLeft() / 200;
        }
        return pts;
    }

    private static int hiderPoints(HuntGame game, HuntPlayer p, boolean seekerWins) {
        int pts = p.survivedTicks / 200;      // 1 pt per 10 s alive
        pts += p.tazerHits * 10;
        pts += p.beaconsActivated * 12;
        if (p.killedSeeker) pts += 25;
        // The survival bonus needs hides(), so Spectators never get it.
        if (!seekerWins && p.role.hides()) pts += 15;
        return pts;
    }
}
