/*
 * Tests the hunt minigame's lobby through chat commands and client payloads on a newly booted test
 * server, reading the outcome from HuntManager.current(), PlayerEconomy, the open client screen
 * and the messages recorded by TestServer.said. Every test begins with boot(), which logs in alice
 * as an operator and bob and carol as ordinary players. The static host and player fields are
 * shared with HuntMatchTest, which imports them and calls boot() itself. Commands go through
 * run(), which drains the client task queue afterwards so the assertions see screens the server
 * opened. client() picks which player later payloads are sent as.
 */
package com.belrovio.bloodtower.hunt;

import static com.belrovio.bloodtower.TestServer.said;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrovio.bloodtower.TestServer;
import com.belrovio.bloodtower.client.screen.HuntLobbyScreen;
import com.belrovio.bloodtower.client.screen.HuntShopScreen;
import com.belrovio.bloodtower.economy.PlayerEconomy;
import com.belrovio.bloodtower.net.HuntActionPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Host;

/** The hunt lobby, shop, op and debug commands, and the panel actions. */
class HuntLobbyTest {
    /**
     * Static so HuntMatchTest can import them; every boot() replaces them, so they only hold the
     * server and players of the test currently running.
     */
    static Host host;
    static ServerPlayer alice, bob, carol;

    @BeforeEach
    void boot() {
        // The tests expect to start with no hunt, no points and no arena; for example,
        // panelActionsGoThroughHuntActionPayload expects an unconfigured arena although another
        // test sets one.
        host = TestServer.fresh();
        // The second argument makes alice an operator; the op-only give, debug and arena commands
        // work for her and fail for bob.
        alice = host.login("alice", true);
        bob = host.login("bob", false);
        carol = host.login("carol", false);
    }

    /**
     * Switches the client side to act as the named player; each later
     * PacketDistributor.sendToServer is credited to whoever was picked last.
     */
    static void client(String name) {
        TestServer.run("client " + name);
    }

    /**
     * Runs the commands in order as p, then runs the client's queued tasks once, after the last
     * command, so screens the server asked to open are set before the next assertion.
     */
    static void run(ServerPlayer p, String... commands) {
        for (String c : commands) host.command(p, c);
        Minecraft.getInstance().runTasks();
    }

    @Test
    void traqueOpensTheLobbyAndMenuTheShop() {
        // The screen is opened on the client, so the client must be alice's for
        // Minecraft.getInstance().screen to reflect her command.
        client("alice");
        run(alice, "/traque");
        assertInstanceOf(HuntLobbyScreen.class, Minecraft.getInstance().screen);
        run(alice, "/traque menu");
        assertInstanceOf(HuntShopScreen.class, Minecraft.getInstance().screen);
    }

    @Test
    void lobbyCommandsCreateJoinStartAndCancel() {
        run(alice, "/traque create");
        assertTrue(said("[alice] Hunt created."));
        // Only one hunt may exist at a time, so bob's create is refused and he joins alice's hunt
        // instead.
        run(bob, "/traque create");
        assertTrue(said("[bob] A hunt already exists."));
        run(bob, "/traque join");
        // Two members, alice and bob, are below the minimum of three.
        run(alice, "/traque start");
        assertTrue(said("[alice] At least 3 players are needed."));
        // Joining, leaving and joining again checks the leave broadcast and that a player who left
        // can come back.
        run(carol, "/traque join", "/traque leave", "/traque join");
        assertTrue(said("[alice] carol left the hunt."));
        // Past seeker turns weigh the draw: alice and bob have sought before, carol never.
        PlayerEconomy eco = PlayerEconomy.get(host.server());
        eco.notedAsSeeker(alice.getUUID());
        eco.notedAsSeeker(bob.getUUID());
        // bob did not create the hunt, yet his start command opens the SHOP phase.
        run(bob, "/traque start");
        HuntGame game = HuntManager.current();
        assertEquals(HuntPhase.SHOP, game.phase());
        // carol, the only member with no past seeker turn, is drawn as the seeker; every member is
        // told their role and the list of seekers.
        assertTrue(said("[carol] Seeker") && said("[alice] Hider") && said("[bob] Seekers: carol"));
        // Starting records carol's turn, so her count goes from 0 to 1.
        assertEquals(1, eco.seekerCount(carol.getUUID()));
        host.login("dave", false);
        // dave logs in after the start, and his join is refused because the hunt is past the
        // lobby.
        run(host.player("dave"), "/traque join");
        assertTrue(said("[dave] A hunt is in progress."));
        // bob's cancel leaves the same game in place; alice, the creator and an operator, then
        // aborts it for everyone.
        run(bob, "/traque cancel");
        assertTrue(HuntManager.current() == game);
        run(alice, "/traque cancel");
        assertTrue(said("[carol] The hunt was aborted."));
        assertNull(HuntManager.current());
        // A Blood Tower simulation is started and ticked; while it runs, a hunt cannot be created,
        // so the two games exclude each other.
        run(alice, "/bloodtower debug sim 5");
        host.tick(5);
        run(alice, "/traque create");
        assertTrue(said("[alice] A Blood Tower game is running."));
        assertNull(HuntManager.current());
    }

    @Test
    void shopBuysWithPointsAndRefusesInOrder() {
        run(alice, "/traque create");
        // bob joins with 0 points, and boots cost 20, so the purchase is refused with both
        // numbers.
        run(bob, "/traque join", "/traque buy boots");
        assertTrue(said("[bob] Costs 20; you have 0."));
        run(alice, "/traque debug points 100 bob");
        // Traced with 100 points: boots cost 20, leaving 80; the second boots, scanner and
        // "nothing" are refused; sonar leaves 55, so it costs 25; the jammer is refused at the
        // two-item cap.
        run(bob, "/traque buy boots", "/traque buy boots", "/traque buy scanner", "/traque buy nothing",
                "/traque buy sonar", "/traque buy jammer", "/traque points");
        assertTrue(said("[bob] Bought Boots (80 points left)."));
        assertTrue(said("[bob] You already own this."));
        assertTrue(said("[bob] Not for your side."));
        assertTrue(said("[bob] Unknown item."));
        assertTrue(said("[bob] At most 2 items."));
        assertTrue(said("[bob] You have 55 points."));
        assertTrue(said("[bob]  Jammer — 30 [No slot]"), "the catalogue shown again after a purchase");
        // carol has not joined this hunt, so she cannot buy.
        run(carol, "/traque buy boots");
        assertTrue(said("[carol] You are not in the hunt."));
        // The host's variant change is broadcast to members and stored on the game.
        run(alice, "/traque variant contagion");
        assertTrue(said("[bob] Variant set: Contagion"));
        assertEquals(HuntVariant.CONTAGION, HuntManager.current().variant());
        run(carol, "/traque join");
        // A past seeker turn weighs the draw away from bob, so his hider purchases come into play.
        PlayerEconomy.get(host.server()).notedAsSeeker(bob.getUUID());
        // With shopSeconds 0 a single tick moves the match past SHOP, which closes the shop for
        // the tazer purchase below.
        run(alice, "/traque settings shopSeconds 0", "/traque start");
        host.tick(1);
        // The first bought gadget goes to hotbar slot 1 when the match begins.
        assertEquals(ShopItem.SONAR, HuntItems.itemOf(bob.getInventory().getItem(1)), "a lobby purchase reaches the match");
        assertTrue(HuntManager.current().player(bob.getUUID()).has(ShopItem.BOOTS));
        run(bob, "/traque buy tazer");
        assertTrue(said("[bob] The shop is closed."));
        run(alice, "/traque variant classic");
        assertTrue(said("[alice] The hunt has already started."));
        // bob still has 55: refused purchases and the match start take no points.
        assertEquals(55, PlayerEconomy.get(host.server()).points(bob.getUUID()));
    }

    @Test
    void opCommandsGiveArenaSettingsAndSandbox() {
        // The give subcommand is not offered to non-operators, so the parser rejects it.
        run(bob, "/traque give pistol");
        assertTrue(said("[bob] Incorrect argument for command"), "give is op-only");
        // give with a target fills bob's slot 0; give all with no target goes to alice herself.
        run(alice, "/traque give pistol bob", "/traque give all");
        assertEquals("bloodtower:hunt_pistol", BuiltInRegistries.ITEM.getKey(bob.getInventory().getItem(0).getItem()).toString());
        assertTrue(said("[alice] Gave all 15 items to alice."));
        // The block position is floored: x 40.5 becomes 40 and z -7.5 becomes -8; the default
        // radius reported is 50.
        alice.teleportTo((ServerLevel) alice.level(), 40.5, 64, -7.5, 0, 0);
        // Radius 30 is accepted and radius 5 refused, which is why 30 is read back after the
        // restart; show needs a running hunt.
        run(alice, "/traque arena set", "/traque arena radius 30", "/traque arena radius 5", "/traque arena show");
        assertTrue(said("[alice] Arena set at 40 64 -8, radius 50."));
        assertTrue(said("[alice] There is no hunt."));
        // huntSeconds 10 is refused and stays at 300, while hidingSeconds 7 is accepted.
        run(alice, "/traque create", "/traque settings huntSeconds 10", "/traque settings hidingSeconds 7");
        assertEquals(7, HuntManager.current().settings().hidingSeconds);
        assertEquals(300, HuntManager.current().settings().huntSeconds);
        // The arena is saved data: it survives a server restart.
        host.restart();
        ArenaData arena = ArenaData.get(host.server());
        assertEquals(new BlockPos(40, 64, -8), arena.center);
        assertEquals(30.0, arena.radius);
        assertNull(HuntManager.current(), "a restart aborts the hunt");
        // The restart drops the old player objects, so alice logs in again as an operator.
        ServerPlayer op = host.login("alice", true);
        // A candle used outside a match counts as a sandbox object, which clear removes.
        run(op, "/traque give candle");
        host.useItem(op);
        run(op, "/traque sandbox status", "/traque sandbox clear", "/traque sandbox status");
        assertTrue(said("[alice] free play: portals=0 candles=1 zones=0 decoys=0"));
        assertTrue(said("[alice] Removed 1 sandbox objects."));
        assertTrue(said("[alice] free play: portals=0 candles=0 zones=0 decoys=0"));
    }

    @Test
    void debugSoloMatchAgainstADummy() {
        // With no hunt running, selftest passes and status reports no hunt.
        run(alice, "/traque debug selftest", "/traque debug status");
        assertTrue(said("[alice] selftest: all checks passed"));
        assertTrue(said("[alice] no hunt running"));
        run(bob, "/traque debug solo");
        assertNull(HuntManager.current(), "debug is op-only");
        // Solo lets alice start alone and sets her points to 500; one dummy is added as a target
        // before the start.
        run(alice, "/traque debug solo", "/traque debug dummy 1", "/traque start");
        HuntGame game = HuntManager.current();
        assertEquals(500, PlayerEconomy.get(host.server()).points(alice.getUUID()));
        assertEquals(HuntPhase.SHOP, game.phase());
        // Each skip is followed by a tick before the phase is read: SHOP, then HIDING, then HUNT.
        run(alice, "/traque debug skip");
        host.tick(1);
        run(alice, "/traque debug skip");
        host.tick(1);
        assertEquals(HuntPhase.HUNT, game.phase());
        // 600 seconds at 20 ticks a second give 12000 ticks.
        run(alice, "/traque debug timer 600");
        assertEquals(12000, game.ticksLeft());
        host.tick(5);
        assertEquals(HuntPhase.HUNT, game.phase(), "no hiders is no win while a dummy stands");
        var dummy = game.tracked().get(0);
        // alice moves onto the dummy, and on the next tick it is killed, which leaves no target
        // and ends the match in the seekers' favour.
        alice.teleportTo((ServerLevel) alice.level(), dummy.getX(), dummy.getY(), dummy.getZ(), 0, 0);
        host.tick(1);
        assertTrue(said("[alice] Dummy killed (0 left)."));
        assertTrue(said("[alice] The seekers win!"));
        assertEquals(1, game.player(alice.getUUID()).kills);
        // After alice's role is set to traitor, status counts her among the hiders and none among
        // the seekers.
        run(alice, "/traque debug role alice traitor", "/traque debug status");
        assertTrue(said("[alice] alice -> TRAITOR"));
        assertTrue(said("[alice] counts: players=1 seekers=0 hiders=1 verbose=true"));
        // bob's balance reads 7 afterwards.
        run(alice, "/traque debug points 7 bob");
        assertEquals(7, PlayerEconomy.get(host.server()).points(bob.getUUID()));
    }

    @Test
    void panelActionsGoThroughHuntActionPayload() {
        // A create payload from bob makes him the host.
        client("bob");
        PacketDistributor.sendToServer(HuntActionPayload.of("create"));
        HuntGame game = HuntManager.current();
        assertNotNull(game);
        assertEquals(bob.getUUID(), game.host());
        // carol's join goes through, but her settings cycle, arena_set and variant are ignored:
        // she is neither host nor operator.
        client("carol");
        PacketDistributor.sendToServer(HuntActionPayload.of("join"));
        PacketDistributor.sendToServer(HuntActionPayload.of("cycle_hunt_seconds"));
        PacketDistributor.sendToServer(HuntActionPayload.of("arena_set"));
        PacketDistributor.sendToServer(new HuntActionPayload("variant", "relay"));
        assertEquals(300, game.settings().huntSeconds, "only the host cycles the settings");
        assertFalse(ArenaData.get(host.server()).isConfigured(), "only ops set the arena");
        assertEquals(HuntVariant.CLASSIC, game.variant());
        client("bob");
        // As host bob cycles hunt seconds from 300 to 420 and hiding seconds to 30, and sets
        // relay; his start is refused with two members.
        PacketDistributor.sendToServer(HuntActionPayload.of("cycle_hunt_seconds"));
        PacketDistributor.sendToServer(HuntActionPayload.of("cycle_hiding_seconds"));
        PacketDistributor.sendToServer(new HuntActionPayload("variant", "relay"));
        PacketDistributor.sendToServer(HuntActionPayload.of("start"));
        assertEquals(420, game.settings().huntSeconds);
        assertEquals(30, game.settings().hidingSeconds);
        assertEquals(HuntVariant.RELAY, game.variant());
        assertTrue(said("[bob] At least 3 players are needed."));
        // 30 points cover the 20 the boots cost.
        PlayerEconomy.get(host.server()).add(bob.getUUID(), 30);
        PacketDistributor.sendToServer(new HuntActionPayload("buy", "boots"));
        assertTrue(game.player(bob.getUUID()).has(ShopItem.BOOTS));
        client("alice");
        PacketDistributor.sendToServer(HuntActionPayload.of("join"));
        // alice is an operator, so her arena_set configures the arena; with three members her
        // start opens SHOP.
        PacketDistributor.sendToServer(HuntActionPayload.of("arena_set"));
        assertTrue(ArenaData.get(host.server()).isConfigured());
        PacketDistributor.sendToServer(HuntActionPayload.of("start"));
        assertEquals(HuntPhase.SHOP, game.phase());
        // A second create while a hunt exists does not replace it.
        PacketDistributor.sendToServer(HuntActionPayload.of("create"));
        assertTrue(HuntManager.current() == game);
        client("carol");
        // carol leaving during SHOP removes her from the game.
        PacketDistributor.sendToServer(HuntActionPayload.of("leave"));
        assertNull(game.player(carol.getUUID()));
        PacketDistributor.sendToServer(HuntActionPayload.of("cancel"));
        assertTrue(HuntManager.current() == game, "cancel is for the host");
        client("alice");
        // alice, an operator though not the host, cancels the hunt.
        PacketDistributor.sendToServer(HuntActionPayload.of("cancel"));
        assertNull(HuntManager.current());
    }
}
