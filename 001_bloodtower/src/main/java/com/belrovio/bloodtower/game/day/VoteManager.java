package com.belrovio.bloodtower.game.day;

import com.belrovio.bloodtower.game.Game;
import com.belrovio.bloodtower.game.GamePhase;
import com.belrovio.bloodtower.game.PlayerState;
import com.belrovio.bloodtower.game.prompt.PromptKind;
import com.belrovio.bloodtower.net.PromptPayload;
import com.belrovio.bloodtower.role.RoleType;
import com.belrovio.bloodtower.role.Roles;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * The nomination / vote state machine.
 *
 * Stages:
 * 1. A living player uses her one nomination of the day on a living, not yet nominated player.
 * 2. [Virgin] A TOWNSFOLK nominating the Virgin is executed at once. A SPY nominating
 *    her triggers only on a Storyteller YES. Everyone else is safe.
 * 3. The nominee + nominator are moved onto the dock.
 * 4. Debate runs for the configured number of seconds.
 * 5. A popup asks each eligible voter in seat order, starting after the nominee.
 *    Ghosts who vote yes use up their vote. A Butler's yes only counts if her master
 *    also voted yes.
 * 6. If the yes count >= ceil(alive / 2) and strictly beats the block, the nominee is on
 *    the block. A tie clears the block entirely.
 */
public final class VoteManager {

    private final Game game;

    /**
     * PENDING covers the wait for a Storyteller Virgin/Spy decision; RESOLVING is the pause after
     * a tally.
     */
    public enum SubState { IDLE, PENDING, DEBATE, VOTING, RESOLVING }

    private final Dock dock = new Dock();

    private SubState state = SubState.IDLE;
    private int countdown = 0;

    private PlayerState nominee;
    private PlayerState nominator;
    private List<PlayerState> voteOrder = new ArrayList<>();
    private int voteIndex = -1;
    private final Set<UUID> yesVotes = new HashSet<>();
    private int votesNeeded = 0;
    /**
     * -1 means no vote prompt is outstanding.
     */
    private int currentPromptId = -1;

    @Nullable private PlayerState onBlock;
    /**
     * Kept across nominations for the whole day and reset only in beginDay; a later nominee must
     * reach at least this many to matter.
     */
    private int onBlockVotes = 0;

    public VoteManager(Game game) {
        this.game = game;
    }

    public SubState state() {
        return state;
    }

    public boolean busy() {
        return state != SubState.IDLE;
    }

    @Nullable public PlayerState onBlock() {
        return onBlock;
    }

    public int onBlockVotes() {
        return onBlockVotes;
    }

    // ---- dock delegation ----

    public void releaseDock() {
        dock.releaseAll(game);
    }

    public void tickDock() {
        dock.tick(game);
    }

    public void seatCircle() {
        if (dock.seatCircle(game)) {
            game.broadcastKey("bloodtower.announce.seated");
        }
    }

    public void beginDay() {
        // Releases anyone still pinned from the previous day before the state is reset.
        dock.releaseAll(game);
        state = SubState.IDLE;
        onBlock = null;
        onBlockVotes = 0;
        nominee = null;
        nominator = null;
        for (PlayerState p : game.playersInSeatOrder()) {
            p.resetDayFlags();
        }
    }

    // ---------------- ticking ----------------

    public void tick() {
        switch (state) {
            case DEBATE -> {
                countdown--;
                if (countdown <= 0) {
                    startVoting();
                }
            }
            case RESOLVING -> {
                // A short pause, then the dock pair return to their seats.
                countdown--;
                if (countdown <= 0) {
                    // Both dock players go back to their seats but remain held there until the
                    // dock is released.
                    dock.backToCircle(game, nominee, nominator);
                    state = SubState.IDLE;
                    game.syncAll();
                }
            }
            default -> {}
        }
    }

    // ---------------- nomination ----------------

    /** A player raises her hand. */
    public void nominate(PlayerState from, PlayerState target) {
        // Only one nomination can be in flight; PENDING, DEBATE, VOTING and RESOLVING all refuse
        // new ones.
        if (game.phase() != GamePhase.NOMINATIONS || state != SubState.IDLE) {
            game.whisperKey(from, "bloodtower.nominate.not_now");
            return;
        }
        if (!from.alive) {
            game.whisperKey(from, "bloodtower.nominate.dead");
            return;
        }
        if (from.nominatedToday) {
            game.whisperKey(from, "bloodtower.nominate.already_nominated");
            return;
        }
        if (!target.alive) {
            game.whisperKey(from, "bloodtower.nominate.target_dead");
            return;
        }
        if (target.wasNominatedToday) {
            game.whisperKey(from, "bloodtower.nominate.target_taken");
            return;
        }

        // Both flags are set before the Virgin check, so the nomination is spent even when it ends
        // in an execution.
        from.nominatedToday = true;
        target.wasNominatedToday = true;
        nominator = from;
        nominee = target;

        // ---- The Virgin ----
        // Spend the single ability the moment she is nominated, then decide who falls.
        if (target.realRole == Roles.VIRGIN && !target.virginPowerSpent) {
            // Spent even when the ability malfunctions, so a malfunctioning Virgin cannot trigger
            // on a later day.
            target.virginPowerSpent = true;
            if (!target.abilityMalfunctions()) {
                // PENDING blocks other nominations while the Storyteller decides on a Spy.
                state = SubState.PENDING;
                checkVirginTrigger(from, target);
                return;
            }
        }
        announceNomination();
    }

    private void checkVirginTrigger(PlayerState nominator, PlayerState virgin) {
        if (nominator.realRole.type() == RoleType.TOWNSFOLK) {
            fireVirginTrigger(nominator, virgin);
            return;
        }
        if (nominator.realRole == Roles.SPY) {
            game.storyteller().decide(
                Component.translatable("bloodtower.st.virgin_spy.title"),
                Component.translatable("bloodtower.st.virgin_spy.body", nominator.name),
                List.of(Component.translatable("bloodtower.st.option.yes"),
                        Component.translatable("bloodtower.st.option.no")),
                0,
                idx -> {
                    if (idx == 0) {
                        fireVirginTrigger(nominator, virgin);
                    } else {
                        announceNomination();
                    }
                });
            return;
        }
        announceNomination();
    }

    private void fireVirginTrigger(PlayerState nominator, PlayerState virgin) {
        game.broadcastKey("bloodtower.announce.virgin", nominator.name, virgin.name);
        game.deaths().execute(nominator);
        // The execution may have ended the game, so dusk starts only while play continues; the
        // nominee is never docked in this case.
        if (game.phase().inGame()) {
            game.beginPhase(GamePhase.DUSK);
        }
    }

    private void announceNomination() {
        game.broadcastKey("bloodtower.announce.nomination", nominator.name, nominee.name);
        game.titleAll(
            Component.translatable("bloodtower.title.nomination", nominee.name),
            Component.translatable("bloodtower.title.nomination.sub", nominator.name));

        // If no dock seats are configured, nobody moves but debate still runs.
        if (dock.toDock(game, nominee, nominator)) {
            game.broadcastKey("bloodtower.announce.dock", nominee.name);
        }

        state = SubState.DEBATE;
        countdown = game.settings().ticks(game.settings().debateSeconds);
        game.syncAll();
    }

    // ---------------- voting ----------------

    private void startVoting() {
        // ceil(alive / 2), counted when voting starts.
        votesNeeded = (game.aliveCount() + 1) / 2;
        yesVotes.clear();

        // Voting goes round the circle, starting with the seat after the nominee.
        List<PlayerState> circle = new ArrayList<>(game.playersInSeatOrder());
        // Sorting happens on a copy, so the game's own list is left as it was.
        circle.sort(Comparator.comparingInt(p -> p.seat));
        // Example: five seats with the nominee at index 2 gives the order 3, 4, 0, 1, 2, so the
        // nominee votes last. If the nominee is missing, start is -1 and the order is simply 0 to
        // n-1.
        int start = circle.indexOf(nominee);
        voteOrder = new ArrayList<>();
        for (int i = 1; i <= circle.size(); i++) {
            PlayerState p = circle.get((start + i) % circle.size());
            // Players failing canVote are left out, so remaining later counts only real voters.
            if (p.canVote()) {
                voteOrder.add(p);
            }
        }
        voteIndex = -1;
        state = SubState.VOTING;
        // votesNeeded is fixed here; deaths during the vote do not change it. Example: 7 alive
        // needs 4, 6 alive needs 3.
        game.broadcastKey("bloodtower.announce.vote_start", nominee.name, votesNeeded);
        promptNextVoter();
    }

    private void promptNextVoter() {
        voteIndex++;
        if (voteIndex >= voteOrder.size()) {
            tally();
            return;
        }
        // Stop early once the motion can no longer pass.
        int remaining = voteOrder.size() - voteIndex;
        // Example: 4 needed, 1 yes, 2 voters left gives 3 < 4, so the vote stops.
        if (yesVotes.size() + remaining < votesNeeded) {
            game.broadcastKey("bloodtower.announce.vote_hopeless", nominee.name);
            tally();
            return;
        }

        PlayerState voter = voteOrder.get(voteIndex);
        game.actionBarAll(Component.translatable("bloodtower.vote.progress",
            nominee.name, yesVotes.size(), voter.name));

        Component body = voter.alive
            ? Component.translatable("bloodtower.vote.body", nominee.name)
            : Component.translatable("bloodtower.vote.body.ghost", nominee.name);
        List<PromptPayload.Option> options = List.of(
            new PromptPayload.Option(Component.translatable("bloodtower.vote.yes"), Optional.empty()),
            new PromptPayload.Option(Component.translatable("bloodtower.vote.no"), Optional.empty()));

        currentPromptId = game.prompts().send(
            game.serverPlayer(voter.uuid), PromptKind.VOTE,
            Component.translatable("bloodtower.vote.title", nominee.name),
            body, 1, options,
            game.settings().ticks(game.settings().voteSecondsPerPlayer), 1,
            selected -> {
                // Option 0 is yes; any other answer is a no.
                if (selected.get(0) == 0) {
                    castVote(voter);
                }
                promptNextVoter();
            },
            () -> {
                // No answer: in a simulated game the vote is decided at random.
                if (game.isSimulated() && game.random().nextBoolean()) {
                    castVote(voter);
                }
                promptNextVoter();
            });
    }

    /** Record a yes and announce the raised hand. */
    private void castVote(PlayerState voter) {
        // A set, so a repeated yes from the same voter counts once.
        yesVotes.add(voter.uuid);
        if (!voter.alive) {
            // Only a yes uses up a ghost's vote; a no keeps it.
            voter.ghostVoteUsed = true; // a ghost's vote is used up
        }
        game.broadcast(Component.translatable("bloodtower.vote.hand_up",
            coloredName(voter), nominee.name, yesVotes.size(), votesNeeded));
    }

    private static Component coloredName(PlayerState p) {
        return Component.literal(p.name).withStyle(p.color == null ? ChatFormatting.WHITE : p.color);
    }

    /** Cut the vote short and tally the votes cast so far. */
    public void skipVote() {
        if (state != SubState.VOTING) {
            return;
        }
        // The outstanding prompt is cancelled so the voter can no longer answer after the tally.
        if (currentPromptId != -1) {
            game.prompts().cancel(currentPromptId);
            currentPromptId = -1;
        }
        game.broadcastKey("bloodtower.announce.vote_cut_short");
        tally();
    }

    private void tally() {
        currentPromptId = -1;
        // Runs before counting, so a dropped Butler vote is missing from both the count and the
        // voter list.
        applyButlerRule();

        int count = yesVotes.size();

        Component voters = Component.empty();
        boolean first = true;
        for (PlayerState p : game.playersInSeatOrder()) {
            if (!yesVotes.contains(p.uuid)) {
                continue;
            }
            if (!first) {
                voters = voters.copy().append(Component.literal(", "));
            }
            voters = voters.copy().append(coloredName(p));
            first = false;
        }
        game.broadcast(Component.translatable(
            count == 0 ? "bloodtower.vote.nobody" : "bloodtower.vote.list",
            nominee.name, voters));
        game.broadcastKey("bloodtower.announce.vote_result", nominee.name, count, votesNeeded);

        if (count >= votesNeeded) {
            // Example: A gets 4 and goes on the block. B gets 4 and the tie empties the block, but
            // onBlockVotes stays 4, so C needs 5.
            if (count > onBlockVotes) {
                onBlock = nominee;
                onBlockVotes = count;
                game.broadcastKey("bloodtower.announce.on_block", nominee.name, count);
            } else if (count == onBlockVotes) {
                if (onBlock != null) {
                    game.broadcastKey("bloodtower.announce.block_tie", onBlock.name, nominee.name);
                }
                onBlock = null;
            }
        }

        state = SubState.RESOLVING;
        countdown = 60; // 3 seconds
        game.syncAll();
    }

    /** The Butler's vote only counts if her master also voted yes. */
    private void applyButlerRule() {
        for (PlayerState p : game.playersInSeatOrder()) {
            // A dead or malfunctioning Butler's yes always counts.
            if (p.realRole != Roles.BUTLER || !p.alive || p.abilityMalfunctions() || !yesVotes.contains(p.uuid)) {
                continue;
            }
            // A Butler with no master keeps her vote.
            if (p.butlerMaster == null || yesVotes.contains(p.butlerMaster)) {
                continue;
            }
            yesVotes.remove(p.uuid);
            // Only ever whispered, never broadcast.
            game.whisperKey(p, "bloodtower.vote.butler_removed");
        }
    }
}
