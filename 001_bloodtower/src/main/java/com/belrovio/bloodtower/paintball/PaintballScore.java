package com.belrovio.bloodtower.paintball;

import com.belrovio.bloodtower.economy.PlayerEconomy;

import org.jetbrains.annotations.Nullable;

/**
 * Settles the points at match end: a participation floor, a win/loss bonus,
 * a kills bonus and a share of the team's painted cells.
 */
public final class PaintballScore {

    private PaintballScore() {}

    /** Flat points for taking part. */
    private static final int PARTICIPATION = 5;

    /**
     * Settles every player into the shared store.  A null winner counts
     * everyone as winning.
     */
    public static void award(PaintballGame game, @Nullable PaintballTeam winner,
                             int redCells, int blueCells) {
        PlayerEconomy data = PlayerEconomy.get(game.server());
        for (PaintballPlayer p : game.players()) {
            // A null winner (a draw) gives everyone the winner bonus and the /5 share.
            boolean won = winner == null || p.team == winner;
            int teamCells = (p.team == PaintballTeam.RED) ? redCells : blueCells;
            // Example: a winner with 2 kills and 120 team cells gets 5 + 25 + 20 + 24 = 74. A
            // loser with 0 kills and 80 cells gets 5 + 10 + 0 + 10 = 25.
            int points = PARTICIPATION
                    + (won ? 25 : 10)
                    + p.kills * 10
                    // One point per five cells your team holds for winners,
                    // per eight for losers.
                    + teamCells / (won ? 5 : 8);
            p.pointsEarned = points;
            // Added to the shared economy store, not just recorded on the player.
            data.add(p.uuid, points);
            game.log("score " + p.name + " +" + points);
        }
    }
}
