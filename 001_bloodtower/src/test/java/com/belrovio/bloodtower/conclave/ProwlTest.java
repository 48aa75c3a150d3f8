/*
 * Builds a five-player conclave game through console commands and ticks it until fred, the Imp, is
 * prowling. The setup sets a town square, five night spots and bounds, turns on the conclave
 * options and seats five players with no storyteller. Tests then check the prowl's effects and
 * inventory swap, the dagger's readiness and drop rules, and decoys. They also cover the bounds
 * pull, the fallback victim menu on timeout, and logouts mid-prowl. ClueTest reuses the static
 * host and the prowl helpers, so both classes share this setup.
 */
package com.belrovio.bloodtower.conclave;

import static com.belrovio.bloodtower.TestServer.run;
import static com.belrovio.bloodtower.TestServer.said;
import static com.belrovio.bloodtower.TestServer.skipTo;
import static com.belrovio.bloodtower.TestServer.state;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrovio.bloodtower.TestServer;
import com.belrovio.bloodtower.client.ClientGameState;
import com.belrovio.bloodtower.game.Game;
import com.belrovio.bloodtower.game.GameManager;
import com.belrovio.bloodtower.game.GamePhase;
import com.belrovio.bloodtower.game.PlayerState;
import com.belrovio.bloodtower.game.prompt.PromptKind;
import com.belrovio.bloodtower.net.LobbyActionPayload;
import com.belrovio.bloodtower.net.LobbyActionPayload.Action;
import com.belrovio.bloodtower.role.Role;
import com.belrovio.bloodtower.role.Roles;

import java.util.List;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Host;

/** The conclave settings, the Imp's prowl and its dagger. */
class ProwlTest {
    /**
     * The five players who join the game; alice creates and runs it but is not seated.
     */
    static final List<String> SEATED = List.of("bob", "carol", "dave", "erin", "fred");
    /**
     * Replaced by each fresh(); static so the static helpers here and in ClueTest can reach the
     * current server.
     */
    static Host host;

    @BeforeEach
    void fresh() {
        host = TestServer.fresh();
    }

    /**
     * alice sets the square at the origin, five houses 40 blocks out and the bounds, creates a conclave
     * game for five without a storyteller; fred (the Imp, holding diamonds and a helmet) plays to his prowl.
     */
    static Game prowl(Map<String, Role> roles) {
        host.login("alice", true);
        SEATED.forEach(n -> host.login(n, false));
        // alice stands at the origin so the town square is set there.
        run("tp alice 0 64 0");
        run("alice /bloodtower zone settownsquare 6");
        // Each house is registered as a night spot from alice's position, so she is teleported to
        // it first.
        for (String house : List.of("40 64 0", "0 64 40", "-40 64 0", "0 64 -40", "30 64 30")) {
            run("tp alice " + house);
            run("alice /bloodtower zone addnightspot");
        }
        run("alice /bloodtower zone setbounds 60");
        run("alice /bloodtower create");
        // Turns on the conclave and its prowl and investigation options through the settings
        // command.
        for (String s : List.of("conclave", "conclaveProwl", "conclaveInvestigation")) {
            run("alice /bloodtower settings " + s + " 1");
        }
        SEATED.forEach(n -> run(n + " /bloodtower join"));
        run("alice /bloodtower storyteller off");
        Game game = GameManager.current();
        // One-second windows keep reveal, night actions and info acknowledgements short in the
        // tests.
        game.settings().roleRevealSeconds = 1;
        game.settings().nightActionSeconds = 1;
        game.settings().infoAckSeconds = 1;
        run("alice /bloodtower start");
        // Overrides the deal after start; real and believed roles match, unlisted players become
        // Chefs, and red herrings are cleared.
        for (PlayerState p : game.playersInSeatOrder()) {
            p.realRole = p.believedRole = roles.getOrDefault(p.name, Roles.CHEF);
            p.redHerring = false;
        }
        // Gives fred five diamonds in hand and a helmet in armor slot 3 (the head), so tests can
        // check the prowl takes and returns them.
        run("give fred diamond 5");
        host.player("fred").getInventory().armor.set(3, new ItemStack(Items.LEATHER_HELMET));
        skipTo(game, GamePhase.NIGHT);
        // Waits at most 400 ticks of night for fred to become the prowler; the assertion after it
        // fails the setup otherwise.
        for (int i = 0; i < 400 && !game.conclave().prowl().isProwler(host.player("fred").getUUID()); i++) host.tick(1);
        assertTrue(game.conclave().prowl().isProwler(host.player("fred").getUUID()));
        return game;
    }

    static Game prowl() {
        // Default deal: fred is the Imp and erin the Poisoner.
        return prowl(Map.of("fred", Roles.IMP, "erin", Roles.POISONER));
    }

    /** Moves {@code who} to {@code dx, dz} off {@code target}'s spot, facing it. */
    static void besides(String who, ServerPlayer target, double dx, double dz) {
        run("tp " + who + " " + (target.getX() + dx) + " 64 " + (target.getZ() + dz));
        // Yaw atan2(dx, -dz) in degrees turns who toward target; for dx = -1.5, dz = 0 it gives
        // -90, facing +x, toward the target standing 1.5 blocks east.
        run("look " + who + " " + Math.toDegrees(Math.atan2(dx, -dz)) + " 0");
    }

    static boolean holdsDagger(ServerPlayer p) {
        // Only the main hand is checked, where the prowl puts the dagger.
        return p.getMainHandItem().getItem() instanceof DaggerItem;
    }

    @Test
    void lobbyActionsSetTheConclaveForTheCreatorOnly() {
        host.login("alice", true);
        host.login("bob", false);
        run("alice /bloodtower create");
        Game game = GameManager.current();
        ConclaveSettings c = game.settings().conclave;
        run("client bob");
        // bob is not an op, so his toggle is ignored.
        PacketDistributor.sendToServer(LobbyActionPayload.of(Action.TOGGLE_CONCLAVE));
        assertFalse(c.enabled, "not for a non-op");
        run("client alice");
        // CYCLE_SCREAM appears twice, so the scream setting moves two steps, ending at TOWN.
        for (Action a : List.of(Action.TOGGLE_CONCLAVE, Action.TOGGLE_PROWL, Action.TOGGLE_INVESTIGATION,
                Action.CYCLE_SCREAM, Action.CYCLE_SCREAM, Action.CYCLE_PROWL_TIME, Action.CYCLE_INVESTIGATIONS)) {
            PacketDistributor.sendToServer(LobbyActionPayload.of(a));
        }
        // Runs the client's queued tasks so the lobby sync has reached ClientGameState before it
        // is read.
        Minecraft.getInstance().runTasks();
        // Prowl and investigation end off after one toggle each, while the conclave ends on.
        assertEquals(List.of(true, false, false, ConclaveSettings.Scream.TOWN, 60, 3, 360),
                List.of(c.enabled, c.nightProwl, c.investigation, c.scream, c.prowlSeconds, c.investigationsPerDay,
                        game.settings().dayDiscussionSeconds));
        assertTrue(ClientGameState.lobby.conclave() && !ClientGameState.lobby.conclaveProwl());
        // The client holds the scream setting as a number.
        assertEquals(2, ClientGameState.lobby.scream());
        run("alice /bloodtower cancel");
    }

    @Test
    void theImpProwlsStrikesOnContactAndIsSentHome() {
        Game game = prowl(Map.of("fred", Roles.IMP, "erin", Roles.POISONER, "dave", Roles.SLEUTH));
        ServerPlayer fred = host.player("fred"), bob = host.player("bob");
        assertNotNull(fred.getEffect(MobEffects.INVISIBILITY));
        assertNotNull(fred.getEffect(MobEffects.NIGHT_VISION));
        assertNull(fred.getEffect(MobEffects.DARKNESS));
        assertTrue(holdsDagger(fred) && fred.getInventory().armor.get(3).isEmpty());
        assertTrue(said("[fred] You prowl the town. Strike before time runs out."));
        assertTrue(said("[fred] Your path may leave traces."));
        // The seat list fred is sent must name bob.
        assertTrue(Host.OUTPUT.stream().anyMatch(l -> l.startsWith("[fred] Seats: ") && l.contains("=bob")));
        // fred's spot at the prowl's start, which he must be returned to.
        double homeX = fred.getX(), homeZ = fred.getZ();
        // dave, the Sleuth, watches bob and plays as the client, so the prompt about bob's death
        // reaches lastPrompt.
        state(game, "dave").sleuthWatch = bob.getUUID();
        run("client dave");

        // Puts fred 1.5 blocks west of bob, facing him.
        besides("fred", bob, -1.5, 0);
        run("use fred");
        // Ticks at most 40 after raising the blade, stopping when bob dies; the blade readies on
        // its own and strikes on contact.
        for (int i = 0; i < 40 && state(game, "bob").alive; i++) host.tick(1);
        assertTrue(said("[fred] (action bar) Blade ready"));
        assertFalse(state(game, "bob").alive, "struck on contact");
        assertTrue(said("[fred] Your escape may leave traces."));
        assertFalse(holdsDagger(fred));
        // The five diamonds are back in hand once the dagger is taken away.
        assertEquals(5, fred.getMainHandItem().getCount());
        assertEquals(Items.LEATHER_HELMET, fred.getInventory().armor.get(3).getItem());

        // Waits at most 100 ticks for the prowl to end.
        for (int i = 0; i < 100 && game.conclave().prowl().isProwler(fred.getUUID()); i++) host.tick(1);
        assertEquals(GamePhase.NIGHT, game.phase());
        assertNull(fred.getEffect(MobEffects.INVISIBILITY));
        assertNotNull(fred.getEffect(MobEffects.DARKNESS));
        // Within 0.01 of the start spot, so fred was sent home.
        assertEquals(homeX, fred.getX(), 0.01);
        assertEquals(homeZ, fred.getZ(), 0.01);
        assertTrue(ClientGameState.lastPrompt.body().getString().contains("bob's body"), "the Sleuth learns");
        for (int i = 0; i < 400 && game.phase() != GamePhase.DAWN; i++) host.tick(1);
        assertTrue(said("[carol] Died last night: bob."));
        run("alice /bloodtower cancel");
    }

    @Test
    void theBladeMustBeReadyAndIsDroppedOnReleaseOrAfterTheLongestHold() {
        Game game = prowl();
        ServerPlayer fred = host.player("fred"), bob = host.player("bob");
        run("attack fred bob");
        // Attacking before the blade is raised is refused and bob keeps full health.
        assertTrue(said("[fred] (action bar) The blade is not ready yet."));
        assertTrue(state(game, "bob").alive);
        assertEquals(20f, bob.getHealth(), "the attack itself is cancelled");

        run("use fred");
        // 30 ticks of holding makes the blade ready.
        host.tick(30);
        assertTrue(game.conclave().prowl().bladeReady());
        // Releasing drops a ready blade, so readiness is lost.
        run("stop fred");
        assertTrue(said("[fred] (action bar) You dropped the blade."));
        assertFalse(game.conclave().prowl().bladeReady());

        Host.OUTPUT.clear();
        run("use fred");
        // Holding 105 ticks passes the longest hold, which drops the blade without a release.
        host.tick(105);
        assertFalse(game.conclave().prowl().bladeReady());
        assertTrue(said("[fred] (action bar) You dropped the blade."));
        run("toss fred");
        assertTrue(holdsDagger(fred), "the dagger cannot be thrown away");
        // No item entity exists, so the toss dropped nothing.
        assertTrue(host.server().overworld().entityList.stream().noneMatch(e -> e instanceof ItemEntity));
        run("alice /bloodtower cancel");
        // Cancelling mid-prowl removes the dagger and gives the diamonds back in hand.
        assertFalse(holdsDagger(fred), "an aborted prowl takes the dagger back");
        assertEquals(Items.DIAMOND, fred.getMainHandItem().getItem());
        assertNull(fred.getEffect(MobEffects.INVISIBILITY));
    }

    @Test
    void oneDecoyAProwlAndOnlyInTheStreets() {
        Game game = prowl();
        // Sneaking turns the use action into placing a decoy.
        run("sneak fred on");
        // z = -35 is 5 blocks from the house at 0 64 -40, so a decoy is refused there.
        run("tp fred 0 64 -35");
        run("use fred");
        assertTrue(said("[fred] (action bar) Too close to a house for a decoy."));
        run("tp fred 20 64 -20");
        run("use fred");
        // The second use finds no decoy left, so one decoy per prowl.
        run("use fred");
        assertTrue(said("[fred] (action bar) Decoy placed."));
        assertTrue(said("[fred] (action bar) You have no decoy left."));
        assertEquals(1, game.conclave().traces().decoys().size());
        // Still sneaking, 30 ticks of use (enough to ready the blade otherwise) leave it unready.
        host.tick(30);
        assertFalse(game.conclave().prowl().bladeReady(), "a decoy does not charge the blade");
        run("alice /bloodtower cancel");
    }

    @Test
    void boundsPullTheImpBackAndTheTimeOutFallsBackToTheNightMenu() {
        Game game = prowl();
        // The same one-second menu as in setup, set again so the later 25-tick wait is passed.
        game.settings().nightActionSeconds = 1;
        ServerPlayer fred = host.player("fred");
        // Puts fred far outside the bounds; one tick pulls him back.
        run("tp fred 100 64 0");
        host.tick(1);
        // Measured from the centre of the origin block, (0.5, 0.5), where the town square was set.
        assertEquals(54, Math.hypot(fred.getX() - 0.5, fred.getZ() - 0.5), 0.01);
        assertTrue(said("[fred] (action bar) Stay inside the town."));

        run("client fred");
        // Waits up to 1000 ticks for the prowl to time out with fred as the client, so the
        // fallback prompt reaches lastPrompt.
        for (int i = 0; i < 1000 && game.conclave().prowl().isProwler(fred.getUUID()); i++) host.tick(1);
        assertTrue(said("[fred] (action bar) Prowl: 1s - Blade sheathed"));
        assertEquals(PromptKind.CHOOSE_PLAYERS, ClientGameState.lastPrompt.kind());
        assertEquals("Choose your victim.", ClientGameState.lastPrompt.body().getString());
        // The fallback lists every living player, fred too.
        assertEquals(5, ClientGameState.lastPrompt.options().size(), "every living player, the Imp too");
        assertFalse(holdsDagger(fred));
        assertNotNull(fred.getEffect(MobEffects.DARKNESS));
        // 25 ticks pass the 1-second (20-tick) menu, which then picks a victim at random.
        host.tick(25);
        assertNotNull(game.demonVictimTonight(), "a random pick when the menu times out");
        run("alice /bloodtower cancel");
    }

    @Test
    void anImpWhoLogsOutMidProwlStillKillsThroughTheMenuAndComesBackWithHisItems() {
        Game game = prowl();
        var fred = host.player("fred").getUUID();
        run("logout fred");
        // Three ticks are enough for the logout to end the prowl.
        host.tick(3);
        assertFalse(game.conclave().prowl().isProwler(fred));
        // With the Imp offline, no menu is sent and a victim is picked at once.
        assertNotNull(game.demonVictimTonight(), "nobody to ask: a random pick at once");
        ServerPlayer back = host.login("fred", false);
        // On return the dagger is gone, the diamonds and helmet are back, and the prowl's effects
        // are off.
        assertFalse(holdsDagger(back));
        assertEquals(5, back.getMainHandItem().getCount());
        assertEquals(Items.LEATHER_HELMET, back.getInventory().armor.get(3).getItem());
        assertNull(back.getEffect(MobEffects.INVISIBILITY));
        assertNull(back.getEffect(MobEffects.NIGHT_VISION));
        run("alice /bloodtower cancel");
    }

    @Test
    void anImpWhoLogsOutAfterTheStrikeKillsNobodyElse() {
        Game game = prowl();
        besides("fred", host.player("bob"), -1.5, 0);
        run("use fred");
        // Ticks until bob is struck, at most 40, before fred logs out.
        for (int i = 0; i < 40 && state(game, "bob").alive; i++) host.tick(1);
        run("logout fred");
        host.tick(3);
        // Only bob is dead: the logout after the strike does not add a random victim.
        assertEquals(List.of("bob"), game.playersInSeatOrder().stream().filter(p -> !p.alive).map(p -> p.name).toList());
        run("alice /bloodtower cancel");
    }
}
