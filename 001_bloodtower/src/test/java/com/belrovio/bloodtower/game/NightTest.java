/*
 * Drives whole nights using PhaseTest's shared host and helpers. night starts a game with fixed
 * roles and one-second timers and ticks into the first night. Each test then answers prompts as a
 * chosen local client and checks deaths, the demon's victim and what players were sent.
 * ClientGameState only reflects the current local client, so tests switch to the player whose
 * prompt comes next before answering.
 */
package com.belrovio.bloodtower.game;

import static com.belrovio.bloodtower.TestServer.run;
import static com.belrovio.bloodtower.TestServer.said;
import static com.belrovio.bloodtower.TestServer.skipTo;
import static com.belrovio.bloodtower.TestServer.state;
import static com.belrovio.bloodtower.game.PhaseTest.answer;
import static com.belrovio.bloodtower.game.PhaseTest.host;
import static com.belrovio.bloodtower.game.PhaseTest.start;
import static com.belrovio.bloodtower.game.PhaseTest.tickUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrovio.bloodtower.client.ClientGameState;
import com.belrovio.bloodtower.game.prompt.PromptKind;
import com.belrovio.bloodtower.net.PromptPayload;
import com.belrovio.bloodtower.role.Role;
import com.belrovio.bloodtower.role.Roles;

import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Host;

/** The night engine's wake order, prompts, info and the demon's kill. */
class NightTest {
    @BeforeEach
    void fresh() {
        // Reuses PhaseTest's setup so that the static host its helpers tick is rebuilt for this
        // test.
        new PhaseTest().fresh();
    }

    /** Starts with short night timers; {@code client} plays the client from the first night on. */
    static Game night(int n, String client, Map<String, Role> roles) {
        Game game = start(n, false, roles);
        // One-second action and acknowledgement timers keep waits short when a prompt goes
        // unanswered.
        game.settings().nightActionSeconds = 1;
        game.settings().infoAckSeconds = 1;
        run("client " + client);
        tickUntil(game, GamePhase.FIRST_NIGHT, 40);
        return game;
    }

    /** Plays the day through to the next night (no nominations). */
    static void toNight(Game game) {
        tickUntil(game, GamePhase.DAWN, 2000);
        // skipTo jumps over the day's nominations straight to DUSK, so nobody is executed.
        skipTo(game, GamePhase.DUSK);
        tickUntil(game, GamePhase.NIGHT, 300);
    }

    /**
     * Returns the index of the option whose label equals name. The assertion error means that
     * player was not offered.
     */
    static int option(PromptPayload prompt, String name) {
        for (int i = 0; i < prompt.options().size(); i++) {
            if (prompt.options().get(i).label().getString().equals(name)) return i;
        }
        throw new AssertionError(name + " not offered");
    }

    static void waitForPrompt(PromptKind kind) {
        // Ticks one at a time, for at most 400 ticks, until a live prompt of the wanted kind is
        // showing.
        for (int i = 0; i < 400 && (ClientGameState.lastPrompt == null || !ClientGameState.promptLive
                || ClientGameState.lastPrompt.kind() != kind); i++) host.tick(1);
        assertEquals(kind, ClientGameState.lastPrompt.kind());
    }

    @Test
    void firstNightInfoThenTheImpKillsOnTheSecondNight() {
        Game game = night(7, "fred", Map.of("fred", Roles.IMP, "erin", Roles.POISONER, "gina", Roles.SPY,
                "bob", Roles.EMPATH, "hugo", Roles.SOLDIER, "carol", Roles.SLEUTH));
        waitForPrompt(PromptKind.INFO);
        String demonInfo = ClientGameState.lastPrompt.body().getString();
        // The Imp's first-night info names both Minions, erin and gina.
        assertTrue(demonInfo.contains("erin") && demonInfo.contains("gina"), demonInfo);
        assertTrue(said("[erin] (payload) bloodtower:prompt") && said("[gina] (payload) bloodtower:prompt"));
        answer("fred", null);
        tickUntil(game, GamePhase.DAWN, 2000);
        assertTrue(said("[gina] (payload) bloodtower:grimoire"), "the Spy sees the grimoire");

        run("client carol");
        toNight(game);
        // The Sleuth's prompt comes before the Imp's, so carol answers first and the client then
        // switches to fred.
        waitForPrompt(PromptKind.CHOOSE_PLAYERS); // the Sleuth watches bob
        answer("carol", "fred", option(ClientGameState.lastPrompt, "bob"));
        waitForPrompt(PromptKind.CHOOSE_PLAYERS);
        // Nobody is dead before the Imp chooses.
        assertEquals(List.of(), game.playersInSeatOrder().stream().filter(p -> !p.alive).toList());
        Host.OUTPUT.clear();
        answer("fred", null, option(ClientGameState.lastPrompt, "bob"));
        assertFalse(state(game, "bob").alive);
        // demonVictimTonight records who the Imp's kill hit.
        assertEquals("bob", game.demonVictimTonight().name);
        assertTrue(said("[carol] (payload) bloodtower:prompt"), "the Sleuth's report on the demon's victim");
        tickUntil(game, GamePhase.DAWN, 2000);
        assertTrue(said("[carol] Died last night: bob."));
    }

    @Test
    void mayorBounceThenStarPassPromotesTheMinion() {
        // bob and carol get the CHEF default from start.
        Game game = night(5, "fred", Map.of("fred", Roles.IMP, "erin", Roles.SCARLET_WOMAN, "dave", Roles.MAYOR));
        toNight(game);
        waitForPrompt(PromptKind.CHOOSE_PLAYERS);
        // Protecting erin rules her out, so a kill that bounces off the Mayor must land on one of
        // the two Chefs, bob or carol.
        state(game, "erin").protectedByMonk = true;
        answer("fred", null, option(ClientGameState.lastPrompt, "dave"));
        assertTrue(state(game, "dave").alive, "the Mayor's death bounces");
        PlayerState victim = game.demonVictimTonight();
        assertTrue(List.of("bob", "carol").contains(victim.name));
        assertFalse(victim.alive);

        toNight(game);
        waitForPrompt(PromptKind.CHOOSE_PLAYERS);
        // The Imp choosing himself passes the star: erin, the Scarlet Woman, becomes the Imp. The
        // client switches to erin so her promotion prompt can be read.
        answer("fred", "erin", option(ClientGameState.lastPrompt, "fred"));
        assertFalse(state(game, "fred").alive);
        assertEquals(Roles.IMP, state(game, "erin").realRole);
        assertEquals("You are now the Imp", ClientGameState.lastPrompt.title().getString());
        // No promotion notice is left pending, so the new Imp was told as it happened.
        assertFalse(game.hasPendingPromotionNotice(host.player("erin").getUUID()), "told once, at once");
        assertTrue(game.phase().inGame());
    }
}
