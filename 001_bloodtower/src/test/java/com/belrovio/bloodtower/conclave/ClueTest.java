/*
 * Plays a conclave game to the day after fred's prowl and kill, then checks the clue entities that
 * dawn leaves behind. It covers examining them, declaring a reading, wear, trampling and clearing
 * at dusk. Clues are Interaction entities tagged with ClueManager.CLUE_TAG. A clue is addressed as
 * "#" plus its index in the overworld entity list, the form the interact console command takes.
 * Examinations go through that command. Answers come back from the client as a
 * PromptResponsePayload for the last prompt it received. Setup and host come from ProwlTest; fresh
 * also empties the static click throttle.
 */
package com.belrovio.bloodtower.conclave;

import static com.belrovio.bloodtower.TestServer.run;
import static com.belrovio.bloodtower.TestServer.said;
import static com.belrovio.bloodtower.TestServer.skipTo;
import static com.belrovio.bloodtower.TestServer.state;
import static com.belrovio.bloodtower.conclave.ProwlTest.host;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrovio.bloodtower.client.ClientGameState;
import com.belrovio.bloodtower.game.Game;
import com.belrovio.bloodtower.game.GamePhase;
import com.belrovio.bloodtower.net.PromptResponsePayload;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Interaction;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Host;

/** The clues laid at dawn from the night's traces, examined, declared, trampled, cleared. */
class ClueTest {
    @BeforeEach
    void fresh() throws ReflectiveOperationException {
        new ProwlTest().fresh();
        // The click throttle is static and keyed by player; each test's server counts its ticks from 0 again.
        Field f = ConclaveEvents.class.getDeclaredField("lastInteractTick");
        // getDeclaredField reaches the field whatever its access; get(null) then reads it as a
        // static field.
        f.setAccessible(true);
        ((Map<?, ?>) f.get(null)).clear();
    }

    /**
     * fred prowls east along z = -20 (five samples), strikes bob by attack and flees 10 blocks north;
     * the game is then played to the day: one body and three tracks.
     */
    static Game cluesByDay() {
        Game game = ProwlTest.prowl();
        // Samples fred at x = -20, -10, 0, 10 and 20, ten ticks apart, so his prowl path has five
        // points to leave tracks from.
        for (int x = -20; x <= 20; x += 10) {
            run("tp fred " + x + " 64 -20");
            host.tick(10);
        }
        // Raises the blade for 26 ticks first; ProwlTest shows an attack with an unready blade is
        // cancelled.
        run("use fred");
        host.tick(26);
        ServerPlayer bob = host.player("bob");
        run("attack fred bob");
        assertFalse(state(game, "bob").alive);
        // Fleeing to a smaller z moves fred north, 10 blocks from the body, which gives the escape
        // trace.
        run("tp fred " + bob.getX() + " 64 " + (bob.getZ() - 10));
        // Up to 600 ticks for the night to reach dawn; the clue announcement is asserted right
        // after.
        for (int i = 0; i < 600 && game.phase() != GamePhase.DAWN; i++) host.tick(1);
        assertTrue(said("[carol] Clues have appeared in town."));
        // The storyteller skip moves dawn on, and one tick applies it before the phase is checked.
        run("alice /bloodtower st skip");
        host.tick(1);
        assertEquals(GamePhase.DAY, game.phase());
        return game;
    }

    static List<Entity> clueEntities() {
        return host.server().overworld().entityList.stream()
                .filter(e -> e instanceof Interaction && e.getTags().contains(ClueManager.CLUE_TAG)).toList();
    }

    /** The console's entity index of the clue of that kind, {@code n}-th along the track. */
    static String clue(Game game, Clue.Kind kind, int n) {
        List<Entity> all = host.server().overworld().entityList;
        // Filters by kind in entity list order and takes the n-th, but returns its index in the
        // full list, not the filtered one.
        Entity e = clueEntities().stream().filter(c -> game.conclave().clues().clueFor(c).kind == kind)
                .toList().get(n);
        return "#" + all.indexOf(e);
    }

    static void examine(String who, String clue) {
        run("interact " + who + " " + clue);
        // Six ticks let the server handle the interaction and the client receive any prompt.
        host.tick(6);
    }

    static void answer(int option) {
        // Sends a single chosen option for whichever prompt the client saw last, so examine must
        // come first.
        PacketDistributor.sendToServer(new PromptResponsePayload(ClientGameState.lastPrompt.promptId(), List.of(option)));
    }

    @Test
    void bodyAndTracksAreExaminedAndDeclared() {
        Game game = cluesByDay();
        // Four clues: the one body and three tracks from the javadoc above.
        assertEquals(4, clueEntities().size());
        // Prompts now reach the client state as erin's, so lastPrompt can be read.
        run("client erin");
        Host.OUTPUT.clear();
        examine("erin", clue(game, Clue.Kind.BODY, 0));
        assertEquals("A body", ClientGameState.lastPrompt.title().getString());
        assertEquals("The body points north.", ClientGameState.lastPrompt.body().getString());
        assertEquals(9, ClientGameState.lastPrompt.options().size());
        // Option 2 declares east, though the body reads north; the announcement repeats the
        // declared direction.
        answer(2);
        assertTrue(said("[carol] erin says the body points east."));

        examine("erin", clue(game, Clue.Kind.TRACK, 1));
        assertEquals("The tracks lead east.", ClientGameState.lastPrompt.body().getString());
        // A third examination is refused; with the daily count at 2, as asserted at the end, that
        // is the limit here.
        examine("erin", clue(game, Clue.Kind.TRACK, 2));
        assertTrue(said("[erin] (action bar) No investigations left today."));

        Host.OUTPUT.clear();
        // Re-examining a clue already read replays its reading and leaves the day's count
        // unchanged at 2.
        examine("erin", clue(game, Clue.Kind.BODY, 0));
        assertEquals("The body points north.", ClientGameState.lastPrompt.body().getString(), "a reading is replayed");
        // Option 8 is the last of the nine and says nothing, so no "says" line appears.
        answer(8);
        assertFalse(Host.OUTPUT.stream().anyMatch(l -> l.contains("says")), "Tell them nothing");
        assertEquals(2, state(game, "erin").investigationsToday);
        run("alice /bloodtower cancel");
    }

    @Test
    void aClickBeforeARestartDoesNotThrottleTheNextServer() {
        Game game = cluesByDay();
        // Runs the first server well past tick 0 before erin's click is stamped.
        host.tick(100);
        examine("erin", clue(game, Clue.Kind.BODY, 0));
        // ProwlTest.fresh, unlike this class's fresh, leaves the throttle map as it is, so the old
        // stamp survives into the new server.
        new ProwlTest().fresh(); // the new server counts its ticks from 0 again
        game = cluesByDay();
        run("client erin");
        examine("erin", clue(game, Clue.Kind.BODY, 0));
        assertEquals("A body", ClientGameState.lastPrompt.title().getString());
        run("alice /bloodtower cancel");
    }

    @Test
    void cluesAreReadOnlyByDayByTheLivingAndWearOut() {
        Game game = cluesByDay();
        String track = clue(game, Clue.Kind.TRACK, 0);
        // Raises the quota to 5 so that only the dead, day and wear rules can refuse a reader.
        game.settings().conclave.investigationsPerDay = 5;
        examine("bob", track);
        assertTrue(said("[bob] (action bar) The dead cannot examine clues."));
        state(game, "dave").poisoned = true;
        run("client dave");
        examine("dave", track);
        // A poisoned reader gets a reading other than the true east.
        assertNotEquals("The tracks lead east.", ClientGameState.lastPrompt.body().getString(), "a poisoned reader");
        examine("carol", track);
        examine("erin", track);
        // After dave, carol and erin have read the track, fred finds it ruined.
        examine("fred", track);
        assertTrue(said("[fred] (action bar) This clue is ruined."));

        // Skipping the day leaves the clues in place but outside daytime, so the body can no
        // longer be read.
        run("alice /bloodtower st skip");
        host.tick(1);
        examine("carol", clue(game, Clue.Kind.BODY, 0));
        assertTrue(said("[carol] (action bar) Clues can only be examined by day."));
        run("alice /bloodtower cancel");
    }

    @Test
    void theEvilTrampleOnceHintsComeByDayAndDuskClearsTheClues() {
        Game game = cluesByDay();
        // Sneaking while interacting is a trample; carol is good (a Chef by ProwlTest's default),
        // so nothing happens.
        run("sneak carol on");
        examine("carol", clue(game, Clue.Kind.TRACK, 0));
        assertFalse(said("[carol] A clue was trampled."), "the good do not trample");
        run("sneak fred on");
        // fred is the Imp, so his trample removes the track: four clues become three and the town
        // is told.
        examine("fred", clue(game, Clue.Kind.TRACK, 1));
        assertTrue(said("[carol] A clue was trampled."));
        assertEquals(3, clueEntities().size());
        Host.OUTPUT.clear();
        // TRACK 1 now names a different track since one was removed; a second trample still does
        // nothing.
        examine("fred", clue(game, Clue.Kind.TRACK, 1));
        assertFalse(said("[carol] A clue was trampled."), "once a game");
        assertEquals(3, clueEntities().size());

        // Turns the "#n" form back into the entity to read the body's position.
        Entity body = host.server().overworld().entityList.get(Integer.parseInt(clue(game, Clue.Kind.BODY, 0).substring(1)));
        // Places dave 2 blocks east of the body; within 20 ticks he is told a body is near.
        run("tp dave " + (body.getX() + 2) + " 64 " + body.getZ());
        host.tick(20);
        assertTrue(said("[dave] (action bar) There is a body nearby."));

        // Dusk removes every clue entity and empties the recorded prowl route.
        skipTo(game, GamePhase.DUSK);
        assertEquals(List.of(), clueEntities());
        assertEquals(List.of(), game.conclave().traces().route());
        run("alice /bloodtower cancel");
    }
}
