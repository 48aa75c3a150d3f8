/*
 * Tests the phase machine through a shared static host, which NightTest also uses through static
 * imports. start builds a lobby, starts the game and then overwrites the dealt roles, so each test
 * controls who is what. send passes a payload through its registered codec and handler as if it
 * came from a player, and answer uses send to reply to the prompt the local client holds. The
 * tests then tick the server and check phases, titles, teleports, the night leash, the chat mute,
 * Storyteller tools, prompt handling and the debug simulation.
 */
package com.belrovio.bloodtower.game;

import static com.belrovio.bloodtower.TestServer.run;
import static com.belrovio.bloodtower.TestServer.said;
import static com.belrovio.bloodtower.TestServer.state;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrovio.bloodtower.TestServer;
import com.belrovio.bloodtower.client.ClientGameState;
import com.belrovio.bloodtower.game.prompt.PromptKind;
import com.belrovio.bloodtower.net.PromptResponsePayload;
import com.belrovio.bloodtower.role.Role;
import com.belrovio.bloodtower.role.Roles;

import io.netty.buffer.Unpooled;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Host;

/** The phase machine, night leash, chat mute, storyteller tools, debug. */
class PhaseTest {
    /**
     * Seat names in lobby order; subList(0, n) takes the first n. alice is never seated.
     */
    static final List<String> SEATED = List.of("bob", "carol", "dave", "erin", "fred", "gina", "hugo");
    /**
     * Static so that NightTest's helpers and the static methods here tick the same server.
     */
    static Host host;

    @BeforeEach
    void fresh() {
        host = TestServer.fresh();
    }

    /** alice (op, storyteller) sets the zones and a lobby of {@code n} players; roles by name once started. */
    static Game start(int n, boolean storyteller, Map<String, Role> roles) {
        Game game = TestServer.lobby(SEATED.subList(0, n));
        // Without this, alice stays Storyteller, as in
        // storytellerDecisionIsAPromptAnsweredOnceAndTimesOutToDefault, where she gets the
        // DECISION prompts.
        if (!storyteller) run("alice /bloodtower storyteller off");
        // A one-second debate keeps phase changes short.
        game.settings().debateSeconds = 1;
        run("client alice");
        run("alice /bloodtower start");
        for (PlayerState p : game.playersInSeatOrder()) {
            // Roles are overwritten after the deal. Anyone not in the map becomes a Chef, and a
            // Drunk believes it is the Empath.
            Role r = roles.getOrDefault(p.name, Roles.CHEF);
            p.realRole = r;
            p.believedRole = r == Roles.DRUNK ? Roles.EMPATH : r;
            // Clearing every red herring means only the Storyteller's decision can set one, as
            // storytellerDecisionIsAPromptAnsweredOnceAndTimesOutToDefault checks.
            p.redHerring = false;
        }
        return game;
    }

    /** A server-bound payload from {@code from}, encoded and decoded and handed to its registered handler. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void send(String from, CustomPacketPayload payload) {
        ServerPlayer sp = host.player(from);
        // Finds the handler registered for the payload's type id.
        PayloadRegistrar.Channel ch = PayloadRegistrar.TO_SERVER.get(payload.type().id());
        var buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), sp.server.registryAccess());
        // Encoding and then decoding runs the payload through its codec, so serialisation is
        // exercised along with the handler.
        ch.codec().encode(buf, payload);
        ch.handler().handle((CustomPacketPayload) ch.codec().decode(buf), new IPayloadContext() {
            public Player player() { return sp; }
            // The work runs inline, so the handler's effects are visible as soon as send returns.
            public void enqueueWork(Runnable task) { task.run(); }
        });
        Minecraft.getInstance().runTasks(); // the client runs the replies once the sending line is done
    }

    /** Answers the prompt the client {@code who} holds; {@code next} becomes the client first. */
    static void answer(String who, String next, Integer... selected) {
        // The id is read while ClientGameState still holds who's prompt, before the client
        // switches to next.
        int id = ClientGameState.lastPrompt.promptId();
        if (next != null) run("client " + next);
        // With no indexes, selected is an empty list, which is how an info prompt is acknowledged.
        send(who, new PromptResponsePayload(id, List.of(selected)));
    }

    static void tickUntil(Game game, GamePhase phase, int max) {
        // Ticks one at a time until the phase is reached or max ticks pass, then fails if the
        // phase is still wrong.
        for (int i = 0; i < max && game.phase() != phase; i++) host.tick(1);
        assertEquals(phase, game.phase());
    }

    @Test
    void phasesRunWithTitlesTeleportsLeashAndMute() {
        Game game = start(5, false, Map.of("fred", Roles.IMP, "erin", Roles.POISONER));
        assertTrue(said("[bob] (title) Blood Tower") && said("[bob] (tab list) Blood Tower | Day 0 - Role reveal"));
        assertTrue(said("[bob] (payload) bloodtower:role_reveal"));
        game.settings().deadCanTalk = false;
        ServerPlayer bob = host.player("bob");
        // After the start, bob stands 6 blocks from (0.5, 0.5), on a ring around that point.
        assertEquals(6.0, Math.hypot(bob.getX() - 0.5, bob.getZ() - 0.5), 0.01);
        run("chat bob hi");
        assertTrue(said("[bob] You cannot talk right now."));

        tickUntil(game, GamePhase.FIRST_NIGHT, 40);
        assertTrue(said("[bob] (title) Night falls"));
        assertNotNull(bob.getEffect(MobEffects.DARKNESS));
        double homeX = bob.getX();
        // At night each player is moved to a home spot with an x between 50 and 91.
        assertTrue(homeX >= 50 && homeX <= 91, "at a night spot: " + homeX);
        run("tp bob 200 64 0");
        host.tick(1);
        // One tick after leaving, bob is pulled back to the exact x of his home spot.
        assertEquals(homeX, bob.getX());
        assertTrue(said("[bob] (action bar) Stay home at night."));

        Host.OUTPUT.clear();
        // Skipping the night moves straight to DAWN of day 1 and removes the Darkness effect.
        run("alice /bloodtower st skip");
        assertEquals(GamePhase.DAWN, game.phase());
        assertEquals(1, game.dayNumber());
        assertTrue(said("[bob] (title) Dawn of day 1") && said("[bob] Nobody died last night."));
        assertNull(bob.getEffect(MobEffects.DARKNESS));
        assertEquals(6.0, Math.hypot(bob.getX() - 0.5, bob.getZ() - 0.5), 0.01);
        host.tick(20);
        assertTrue(said("[bob] (payload) bloodtower:game_state"));
        Host.OUTPUT.clear();
        run("chat bob hi");
        assertTrue(said("[carol] <bob> hi"));

        // storyteller tools: pause freezes the clock, kill mutes the dead, revive gives the voice back
        run("alice /bloodtower st pause");
        // A paused clock stays at DAWN even after the full dawn length plus 5 ticks.
        host.tick(game.settings().ticks(game.settings().dawnSeconds) + 5);
        assertEquals(GamePhase.DAWN, game.phase());
        run("alice /bloodtower st pause");
        assertTrue(said("[bob] The game is paused.") && said("[bob] The game resumes."));
        // Once resumed, DAWN runs its normal length and then gives way to DAY.
        tickUntil(game, GamePhase.DAY, game.settings().ticks(game.settings().dawnSeconds) + 5);
        run("alice /bloodtower st kill carol");
        assertFalse(state(game, "carol").alive);
        assertTrue(said("[carol] (title) You died"));
        Host.OUTPUT.clear();
        run("chat carol boo");
        // A killed player is muted, so carol's message is not relayed to bob.
        assertTrue(said("[carol] You cannot talk right now.") && !said("[bob] <carol> boo"));
        run("alice /bloodtower st revive carol");
        assertTrue(state(game, "carol").alive);
        // bob is neither an operator nor the Storyteller, so his kill is refused.
        run("bob /bloodtower st kill dave");
        assertTrue(state(game, "dave").alive, "non-op refused");

        run("alice /bloodtower st skip");
        host.tick(1);
        assertEquals(GamePhase.NOMINATIONS, game.phase());
        assertTrue(said("[bob] (title) Nominations"));
        run("alice /bloodtower st skip");
        host.tick(1);
        assertEquals(GamePhase.DUSK, game.phase());
        assertTrue(said("[bob] Nobody was executed today."));
        // With nobody executed, dusk runs its length into the night, and the tab list shows "Day 1
        // - Night".
        tickUntil(game, GamePhase.NIGHT, game.settings().ticks(game.settings().duskSeconds) + 1);
        assertTrue(said("[bob] (tab list) Blood Tower | Day 1 - Night"));
    }

    @Test
    void aNamedStorytellerUsesTheToolsWithoutOpAndASeatedPlayerIsRefused() {
        Game game = TestServer.lobby(SEATED.subList(0, 6));
        // bob is named Storyteller before the start, so he uses the tools without being an
        // operator, while seated carol is refused.
        run("alice /bloodtower storyteller bob", "alice /bloodtower start");
        run("bob /bloodtower st pause", "carol /bloodtower st pause");
        assertTrue(game.isPaused());
        assertTrue(said("[bob] The game is paused.") && said("[carol] Only the Storyteller can do this."));
    }

    @Test
    void storytellerDecisionIsAPromptAnsweredOnceAndTimesOutToDefault() {
        Game game = start(5, true, Map.of("fred", Roles.IMP, "erin", Roles.POISONER,
                "bob", Roles.FORTUNE_TELLER, "dave", Roles.SOLDIER));
        tickUntil(game, GamePhase.FIRST_NIGHT, 40);
        // The Storyteller's grimoire lists all five seated players.
        assertEquals(5, ClientGameState.grimoire.entries().size(), "the storyteller's grimoire");
        var prompt = ClientGameState.lastPrompt;
        assertEquals(PromptKind.DECISION, prompt.kind());
        // The regex strips the leading non-word characters before the title text.
        assertEquals("Red herring", prompt.title().getString().replaceAll("^\\W+", ""));
        // The star marker is removed so labels match player names.
        List<String> good = prompt.options().stream().map(o -> o.label().getString().replace("★ ", "")).toList();
        send("alice", new PromptResponsePayload(prompt.promptId(), List.of(9))); // out of range
        send("bob", new PromptResponsePayload(prompt.promptId(), List.of(1))); // not the storyteller
        send("alice", new PromptResponsePayload(prompt.promptId() + 50, List.of(1))); // unknown id
        assertTrue(game.playersInSeatOrder().stream().noneMatch(p -> p.redHerring));
        send("alice", new PromptResponsePayload(prompt.promptId(), List.of(2)));
        assertTrue(state(game, good.get(2)).redHerring);
        // Once a prompt is answered it is closed, so a second reply does not move the red herring.
        send("alice", new PromptResponsePayload(prompt.promptId(), List.of(1))); // stale: answered
        assertEquals(Set.of(good.get(2)), game.playersInSeatOrder().stream().filter(p -> p.redHerring)
                .map(p -> p.name).collect(Collectors.toSet()));

        // the Poisoner's choice times out; the storyteller's decision on the Chef's info then defaults on time
        int before = ClientGameState.lastPrompt.promptId();
        // After the Poisoner's timer runs out, a new DECISION prompt with a higher id follows.
        host.tick(game.settings().ticks(game.settings().nightActionSeconds) + 1);
        assertEquals(PromptKind.DECISION, ClientGameState.lastPrompt.kind());
        assertTrue(ClientGameState.lastPrompt.promptId() > before);
        Host.OUTPUT.clear();
        // Leaving the Storyteller's decision unanswered past its timeout closes the prompt and
        // sends the Chef the default result.
        host.tick(game.settings().ticks(game.settings().stDecisionSeconds) + 1);
        assertFalse(ClientGameState.promptLive);
        assertTrue(said("[carol] (payload) bloodtower:prompt"), "the Chef is told the default");
    }

    @Test
    void aTimeoutThatCancelsAnotherDueOnTheSameTickLetsTheRestRun() {
        Game game = start(5, false, Map.of("fred", Roles.IMP, "erin", Roles.POISONER));
        List<String> ran = new java.util.ArrayList<>();
        int[] second = new int[1];
        // Three prompts with a timeout of 0 all fall due on the same tick, and the first cancels
        // the second. The third must still run, which gives "first", "third".
        game.prompts().sendInfo(null, Component.empty(), Component.empty(), 0, () -> {
            ran.add("first");
            game.prompts().cancel(second[0]);
        });
        second[0] = game.prompts().sendInfo(null, Component.empty(), Component.empty(), 0, () -> ran.add("second"));
        game.prompts().sendInfo(null, Component.empty(), Component.empty(), 0, () -> ran.add("third"));
        host.tick(1);
        assertEquals(List.of("first", "third"), ran);
    }

    @Test
    void debugSimRunsToTheEndAndRefusesASecondGame() {
        host.login("alice", true);
        // Four is below the five-player minimum, so sim 4 is refused. The comp option fixes the
        // five roles dealt.
        assertEquals(0, host.command(null, "/bloodtower debug sim 4"));
        assertEquals(1, host.command(null, "/bloodtower debug sim 5 comp \"imp,poisoner,empath,chef,mayor\""));
        Game game = GameManager.current();
        assertEquals(Set.of(Roles.IMP, Roles.POISONER, Roles.EMPATH, Roles.CHEF, Roles.MAYOR),
                game.playersInSeatOrder().stream().map(p -> p.realRole).collect(Collectors.toSet()));
        // A sim is refused while a game exists, with the message sent to the console.
        assertEquals(0, host.command(null, "/bloodtower debug sim 6"));
        assertTrue(said("[console] A game already exists."));
        // Up to 400 steps of 100 ticks each, stopping once the game clears itself.
        for (int i = 0; i < 400 && GameManager.current() != null; i++) host.tick(100);
        assertNull(GameManager.current(), "the simulated game ended and was cleaned up");
        assertEquals(GamePhase.END, game.phase());

        // The conclave flag turns the conclave on for a simulated game, and an operator's cancel
        // ends it.
        assertEquals(1, host.command(null, "/bloodtower debug sim 7 conclave"));
        assertTrue(GameManager.current().settings().conclave.enabled);
        run("alice /bloodtower cancel");
        assertNull(GameManager.current());
    }
}
