/*
 * Tests the day of a Blood Tower game: nominations and the seat-by-seat vote, the Butler's lowered
 * hand, the Virgin, Slayer shots with a Recluse decision and a Scarlet Woman promotion, a poisoned
 * Saint, and each way the game can end. The class shares PhaseTest's static host and helpers, so
 * each test resets through PhaseTest.fresh. It drives players with chat commands and day-action
 * payloads and checks captured lines with said. The vote helper answers each voter's prompt in
 * turn, the way their clients would.
 */
package com.belrovio.bloodtower.game;

import static com.belrovio.bloodtower.TestServer.run;
import static com.belrovio.bloodtower.TestServer.said;
import static com.belrovio.bloodtower.TestServer.skipTo;
import static com.belrovio.bloodtower.TestServer.state;
import static com.belrovio.bloodtower.game.PhaseTest.answer;
import static com.belrovio.bloodtower.game.PhaseTest.host;
import static com.belrovio.bloodtower.game.PhaseTest.send;
import static com.belrovio.bloodtower.game.PhaseTest.start;
import static com.belrovio.bloodtower.game.PhaseTest.tickUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrovio.bloodtower.client.ClientGameState;
import com.belrovio.bloodtower.game.prompt.PromptKind;
import com.belrovio.bloodtower.net.DayActionPayload;
import com.belrovio.bloodtower.role.Roles;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Nominations, votes, the Virgin, the Slayer and the wins, and the promoted Scarlet Woman's notice. */
class VoteTest {
    @BeforeEach
    void fresh() {
        // The host and helpers imported from PhaseTest are static, so resetting through a
        // PhaseTest instance resets what this class uses.
        new PhaseTest().fresh();
    }

    static void nominate(String from, String target) {
        // The nomination is sent as from's client would send it, with the target given by player
        // UUID.
        send(from, new DayActionPayload(DayActionPayload.Action.NOMINATE, host.player(target).getUUID()));
    }

    /** {@code from} nominates {@code nominee}; each voter in turn answers the vote prompt as a client does. */
    static void vote(Game game, String from, String nominee, Set<String> yes) {
        // Voters are collected clockwise starting at the seat after the nominee, wrapping with the
        // modulo, so the nominee votes last. For example, with five seats and the nominee at index
        // 2 the order is 3, 4, 0, 1, 2. Players whose canVote is false are skipped.
        List<PlayerState> seats = game.playersInSeatOrder();
        int at = seats.indexOf(state(game, nominee));
        List<String> order = new ArrayList<>();
        for (int i = 1; i <= seats.size(); i++) {
            PlayerState p = seats.get((at + i) % seats.size());
            if (p.canVote()) order.add(p.name);
        }
        // The first voter's client is switched in before the nomination, so the vote prompt it
        // receives is the one read from ClientGameState.lastPrompt.
        run("client " + order.get(0));
        nominate(from, nominee);
        // Waits at most 40 ticks for the first prompt to arrive.
        for (int i = 0; i < 40 && ClientGameState.lastPrompt == null; i++) host.tick(1);
        for (int i = 0; i < order.size(); i++) {
            assertEquals(PromptKind.VOTE, ClientGameState.lastPrompt.kind());
            // Each answer also names the next voter, or alice after the last, so the following
            // prompt is read from that client. Choice 0 is a yes and choice 1 is a no.
            answer(order.get(i), i + 1 < order.size() ? order.get(i + 1) : "alice", yes.contains(order.get(i)) ? 0 : 1);
        }
    }

    @Test
    void nominationVoteButlerBlockAndDuskExecution() {
        Game game = start(5, false, Map.of("fred", Roles.IMP, "erin", Roles.POISONER, "dave", Roles.BUTLER));
        skipTo(game, GamePhase.DAY);
        // Nominations are refused during DAY; they open only at NOMINATIONS.
        nominate("bob", "carol");
        assertTrue(said("[bob] You cannot nominate now."));
        skipTo(game, GamePhase.NOMINATIONS);
        // dave becomes erin's Butler, and erin is not in the yes set. So dave's raised hand is
        // lowered and carol gets 3 votes, from bob, carol and fred.
        state(game, "dave").butlerMaster = host.player("erin").getUUID();
        vote(game, "bob", "carol", Set.of("bob", "carol", "dave", "fred"));
        assertTrue(said("[dave] Your master did not vote: your hand is lowered."));
        assertTrue(said("[bob] carol is about to die with 3 votes."));
        assertEquals("carol", game.votes().onBlock().name);
        // Immediately after the vote both nominations are refused while it resolves.
        nominate("bob", "dave");
        nominate("dave", "carol");
        assertTrue(said("[bob] You cannot nominate now."), "no nomination while the vote resolves");
        // After 61 ticks the vote has resolved. The refusals then become the once-per-day limits
        // on the nominator and on the nominee.
        host.tick(61);
        nominate("bob", "dave");
        nominate("dave", "carol");
        assertTrue(said("[bob] You have already nominated today.") && said("[dave] That player was already nominated today."));
        skipTo(game, GamePhase.DUSK);
        assertTrue(said("[bob] carol is executed.") && !state(game, "carol").alive);
        // An execution at dusk must leave diedTonight false.
        assertFalse(state(game, "carol").diedTonight);
        assertEquals(GamePhase.DUSK, game.phase());
    }

    @Test
    void virginExecutesTheTownsfolkWhoNominatesHer() {
        Game game = start(5, false, Map.of("fred", Roles.IMP, "erin", Roles.POISONER, "carol", Roles.VIRGIN));
        skipTo(game, GamePhase.NOMINATIONS);
        // bob, a townsfolk, nominating the Virgin is executed at once, and the day jumps straight
        // to DUSK.
        nominate("bob", "carol");
        assertTrue(said("[dave] bob nominated the Virgin carol and is executed!"));
        assertFalse(state(game, "bob").alive);
        assertEquals(GamePhase.DUSK, game.phase());
    }

    @Test
    void slayerShotOnTheImpPromotesTheScarletWomanWhoIsToldAtNight() {
        Game game = start(5, true, Map.of("fred", Roles.IMP, "erin", Roles.SCARLET_WOMAN,
                "bob", Roles.SLAYER, "carol", Roles.SLAYER, "dave", Roles.RECLUSE));
        // Before the day, the Slayer's shot is refused.
        run("bob /bloodtower slayer fred");
        assertTrue(said("[bob] You cannot shoot now."));
        skipTo(game, GamePhase.DAY);
        // carol, the second Slayer, shoots the Recluse. alice, the storyteller, gets a DECISION
        // prompt, and choice 1 leaves dave alive.
        send("carol", new DayActionPayload(DayActionPayload.Action.SLAYER_SHOT, host.player("dave").getUUID()));
        var decision = ClientGameState.lastPrompt;
        assertEquals(PromptKind.DECISION, decision.kind(), "the Recluse hit is the storyteller's call");
        answer("alice", null, 1);
        assertTrue(said("[bob] Nothing happens to dave.") && state(game, "dave").alive);

        // bob's shot kills the Imp, and erin, the Scarlet Woman, now holds the Imp role, so the
        // game goes on. bob's shot is then used up.
        run("bob /bloodtower slayer fred");
        assertTrue(said("[bob] fred is struck down by the Slayer!"));
        assertFalse(state(game, "fred").alive);
        assertEquals(Roles.IMP, state(game, "erin").realRole);
        assertTrue(game.phase().inGame(), "the Scarlet Woman carries on");
        run("bob /bloodtower slayer erin");
        assertTrue(said("[bob] You have no shot to take."));

        // erin's client is switched in so the night notice can be read from its journal. The extra
        // tick after NIGHT is reached lets the notice arrive.
        run("client erin");
        skipTo(game, GamePhase.DUSK);
        tickUntil(game, GamePhase.NIGHT, 300);
        host.tick(1);
        assertTrue(ClientGameState.journal.stream().anyMatch(p -> p.title().getString().equals("You are now the Imp")),
                "the promoted Scarlet Woman is told at night");
    }

    @Test
    void aPoisonedSaintIsExecutedAndTheGameGoesOn() {
        Game game = start(5, false, Map.of("fred", Roles.IMP, "erin", Roles.POISONER, "carol", Roles.SAINT));
        skipTo(game, GamePhase.NOMINATIONS);
        // The Saint is poisoned directly, so the unanimous execution below must not trigger the
        // Saint's win line.
        state(game, "carol").poisoned = true;
        vote(game, "bob", "carol", Set.of("bob", "carol", "dave", "erin", "fred"));
        host.tick(61);
        skipTo(game, GamePhase.DUSK);
        assertTrue(said("[bob] carol is executed.") && !said("[bob] The Saint was executed."));
        assertEquals(GamePhase.DUSK, game.phase());
    }

    @Test
    void winsEndTheGameForEveryoneThenCleanUp() {
        // Each entry pairs an ending with the line dave must see. The loop calls fresh() so each
        // ending starts from a new game.
        Map<String, String> ends = Map.of("demon", "The Demon is dead.", "outnumbered", "Evil outnumbers the town.",
                "mayor", "The Mayor's town survived the day.", "saint", "The Saint was executed.");
        for (var e : ends.entrySet()) {
            fresh();
            Game game = start(5, false, Map.of("fred", Roles.IMP, "erin", Roles.POISONER,
                    "bob", Roles.MAYOR, "carol", Roles.SAINT));
            switch (e.getKey()) {
                case "demon" -> run("alice /bloodtower st kill fred");
                // Killing bob, carol and dave leaves only fred and erin, the Imp and the Poisoner.
                case "outnumbered" -> List.of("bob", "carol", "dave").forEach(n -> run("alice /bloodtower st kill " + n));
                case "mayor" -> {
                    // With carol and dave dead, reaching END through a dusk with no execution must
                    // give the Mayor's win.
                    run("alice /bloodtower st kill carol");
                    run("alice /bloodtower st kill dave");
                    skipTo(game, GamePhase.END); // dusk with no execution
                }
                default -> {
                    skipTo(game, GamePhase.NOMINATIONS);
                    vote(game, "bob", "carol", Set.of("bob", "carol", "dave", "erin", "fred"));
                    host.tick(61);
                    skipTo(game, GamePhase.END); // dusk executes the Saint
                }
            }
            assertEquals(GamePhase.END, game.phase(), e.getKey());
            assertTrue(said("[dave] " + e.getValue()) && said("[dave] (payload) bloodtower:game_end"), e.getKey());
            // Only the demon and mayor endings are good wins; the other two are evil wins.
            assertTrue(said(e.getKey().equals("demon") || e.getKey().equals("mayor")
                    ? "[dave] Good wins!" : "[dave] Evil wins!"), e.getKey());
            // Waiting endSeconds converted to ticks, plus one tick, must remove the game and send
            // an empty tab list.
            host.tick(game.settings().ticks(game.settings().endSeconds) + 1);
            assertNull(GameManager.current(), e.getKey());
            assertTrue(said("[dave] (tab list)  | "), "tab list cleared");
        }
    }
}
