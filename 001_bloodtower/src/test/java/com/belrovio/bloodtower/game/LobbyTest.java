/*
 * Tests the game lobby from end to end on a fresh test server. Each test logs players in, runs
 * /bloodtower commands or sends lobby action payloads the way the client does, and then checks
 * both the game held by GameManager and the text each player was sent. Every recipient's output
 * goes into one shared Host.OUTPUT log, and got reads it back per player, so tests clear the log
 * before the step they want to check. lobbyOfFive builds the common starting point of a created
 * game with five joined players.
 */
package com.belrovio.bloodtower.game;

import static com.belrovio.bloodtower.TestServer.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrovio.bloodtower.TestServer;
import com.belrovio.bloodtower.client.ClientGameState;
import com.belrovio.bloodtower.conclave.ConclaveSettings;
import com.belrovio.bloodtower.net.LobbyActionPayload;
import com.belrovio.bloodtower.net.LobbyActionPayload.Action;
import com.belrovio.bloodtower.net.LobbySyncPayload;
import com.belrovio.bloodtower.role.RoleType;
import com.belrovio.bloodtower.role.Roles;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Host;

/** Lobby and setup of the main game, with the error paths. */
class LobbyTest {
    /**
     * The server for the current test, rebuilt by freshServer before every test.
     */
    private Host host;

    @BeforeEach
    void freshServer() {
        // A new server per test means each test starts from the state TestServer.fresh builds, not
        // from the previous test's game or output.
        host = TestServer.fresh();
    }

    /** What {@code name} received (sounds aside), without the "[name] " prefix. */
    static List<String> got(String name) {
        // Each output line is tagged "[name] " for its recipient, so "[bob] You cannot join now."
        // comes back from got("bob") as "You cannot join now.".
        String prefix = "[" + name + "] ";
        // Lines containing "(sound)" are filtered out so exact message lists stay stable. The rest
        // keep the order in which Host.OUTPUT recorded them.
        return Host.OUTPUT.stream().filter(l -> l.startsWith(prefix) && !l.contains("(sound)")).map(l -> l.substring(prefix.length())).toList();
    }

    /** Logs in the op alice, who creates a game, and five players p1..p5 who join it. */
    static List<ServerPlayer> lobbyOfFive(Host host) {
        // The true flag logs alice in as an operator, as the javadoc says. bob, logged in with
        // false, gets 0 back from create in createJoinAndLeaveByCommandAndLobbyAction.
        host.command(host.login("alice", true), "/bloodtower create");
        List<ServerPlayer> players = new ArrayList<>();
        // Five joins is the smallest roster that start accepts:
        // startSeatsColoursDealsAndRevealsWithFiveToFifteen shows four is refused.
        for (int i = 1; i <= 5; i++) {
            ServerPlayer p = host.login("p" + i, false);
            host.command(p, "/bloodtower join");
            players.add(p);
        }
        // The list is in join order, so index 0 is p1 and index 4 is p5; tests pick players by
        // these indexes.
        return players;
    }

    /** A lobby action sent by the local client {@code name}, the way the lobby screen sends it. */
    private void action(String name, LobbyActionPayload payload) {
        // Makes name the local client, so the payload goes out as that player's and
        // ClientGameState then holds that viewer's replies, which
        // lobbySyncReachesEachViewerWithItsOwnFieldsAndNoOpOnlyNotice reads back.
        run("client " + name);
        PacketDistributor.sendToServer(payload);
        // Runs the queued client tasks, so the server's replies are applied before the caller
        // makes its assertions.
        Minecraft.getInstance().runTasks();
    }

    @Test
    void bellOpensTheLobbyOnlyOutsideARunningGame() {
        ServerPlayer bob = host.login("bob", false);
        // The stone sits next to the bell as a control, so the test shows that only the bell
        // reacts.
        BlockPos bell = new BlockPos(3, 64, 3), stone = new BlockPos(4, 64, 3);
        host.server().overworld().setBlockAndUpdate(bell, Blocks.BELL.defaultBlockState());
        host.server().overworld().setBlockAndUpdate(stone, Blocks.STONE.defaultBlockState());
        Host.OUTPUT.clear();
        // Using a plain block sends bob nothing at all.
        host.useOn(bob, stone);
        assertEquals(List.of(), got("bob"));
        host.useOn(bob, bell);
        // A bell outside a game sends the lobby sync first and then the open_gui request, in that
        // order.
        assertEquals(List.of("(payload) bloodtower:lobby", "(payload) bloodtower:open_gui"), got("bob"));

        List<ServerPlayer> seated = lobbyOfFive(host);
        host.command(host.player("alice"), "/bloodtower start");
        Host.OUTPUT.clear();
        host.useOn(seated.get(0), bell);
        // p1 is seated in a running game, so the same bell now sends nothing.
        assertEquals(List.of(), got("p1"));
    }

    @Test
    void loginWelcomesSyncsAndRestoresAReconnectingPlayer() {
        host.login("bob", false);
        // Even with no game, logging in sends the lobby sync and the welcome line.
        assertEquals(List.of("(payload) bloodtower:lobby", "Welcome to Blood Tower! Open the lobby to join a game."),
                got("bob"));

        lobbyOfFive(host);
        host.command(host.player("alice"), "/bloodtower start");
        // p1 drops out after the start and comes back, to test how a mid-game reconnect is
        // restored.
        host.logout("p1");
        Host.OUTPUT.clear();
        ServerPlayer p1 = host.login("p1", false);
        // A reconnect during a game also gets the game state and the role reveal, and these come
        // before the lobby sync and the welcome.
        assertEquals(List.of("(payload) bloodtower:game_state", "(payload) bloodtower:role_reveal",
                "(payload) bloodtower:lobby", "Welcome to Blood Tower! Open the lobby to join a game."), got("p1"));
        int seat = GameManager.current().player(p1.getUUID()).seat;
        // Scoreboard teams are named bt_p followed by the seat index, so seat 0 is bt_p0. The
        // returning p1 must be put back on the team for its seat.
        assertTrue(host.server().getScoreboard().getPlayerTeam("bt_p" + seat).getPlayers().contains("p1"));
    }

    @Test
    void createJoinAndLeaveByCommandAndLobbyAction() {
        ServerPlayer alice = host.login("alice", true);
        ServerPlayer bob = host.login("bob", false);
        // command returns 1 on success and 0 on refusal in these tests. bob is not an operator, so
        // create fails and no game is made.
        assertEquals(0, host.command(bob, "/bloodtower create"));
        assertNull(GameManager.current());

        // The CREATE action works like the command. The creator becomes the Storyteller and is not
        // on the roster.
        action("alice", LobbyActionPayload.of(Action.CREATE));
        Game game = GameManager.current();
        assertTrue(game.isStoryteller(alice.getUUID()) && game.lobbyRoster().isEmpty());
        Host.OUTPUT.clear();
        // A second create is refused while a game exists, and the Storyteller cannot also join as
        // a player.
        assertEquals(0, host.command(alice, "/bloodtower create"));
        assertEquals(0, host.command(alice, "/bloodtower join"));
        assertEquals(List.of("A game already exists.", "You cannot join now."), got("alice"));

        // Joining twice and leaving twice each fail on the second try.
        assertEquals(1, host.command(bob, "/bloodtower join"));
        assertEquals(0, host.command(bob, "/bloodtower join"));
        assertEquals(1, host.command(bob, "/bloodtower leave"));
        assertEquals(0, host.command(bob, "/bloodtower leave"));
        // bob's log has no "bob left" line while alice's does, so the leave notice reaches alice
        // but not the player who left.
        assertEquals(List.of("bob joined (1 players).", "You cannot join now.", "You cannot leave now."), got("bob"));
        assertTrue(got("alice").containsAll(List.of("bob joined (1 players).", "bob left (0 players).")));

        action("bob", LobbyActionPayload.of(Action.JOIN));
        assertEquals(List.of(bob.getUUID()), game.lobbyRoster());
        action("bob", LobbyActionPayload.of(Action.LEAVE));
        assertEquals(List.of(), game.lobbyRoster());

        // Fifteen joins fill the roster to its cap, so bob's sixteenth join is refused.
        for (int i = 1; i <= 15; i++) assertEquals(1, host.command(host.login("p" + i, false), "/bloodtower join"));
        assertEquals(0, host.command(bob, "/bloodtower join"));
    }

    @Test
    void startSeatsColoursDealsAndRevealsWithFiveToFifteen() {
        List<ServerPlayer> players = lobbyOfFive(host);
        ServerPlayer alice = host.player("alice");
        // p5 leaves, bringing the roster down to four so that start is refused.
        host.command(players.get(4), "/bloodtower leave");
        Host.OUTPUT.clear();
        assertEquals(0, host.command(alice, "/bloodtower start"));
        assertEquals(List.of("4 players; 5 to 15 are needed."), got("alice"));
        host.command(players.get(4), "/bloodtower join");

        // A colour of the 15-colour palette, a taken one, one outside the palette.
        assertEquals(1, host.command(players.get(0), "/bloodtower color dark_blue"));
        // p1 already holds dark_blue, so p2 cannot take it.
        assertEquals(0, host.command(players.get(1), "/bloodtower color dark_blue"));
        // dark_gray is refused as not available, so it is outside the palette.
        assertEquals(0, host.command(players.get(1), "/bloodtower color dark_gray"));
        // Only p2's last two lines are checked, because earlier lines include the join broadcasts.
        assertEquals(List.of("The color dark_blue is taken.", "The color dark_gray is not available."),
                got("p2").subList(got("p2").size() - 2, got("p2").size()));

        Host.OUTPUT.clear();
        assertEquals(1, host.command(alice, "/bloodtower start"));
        Game game = GameManager.current();
        // A successful start goes straight to ROLE_REVEAL.
        assertEquals(GamePhase.ROLE_REVEAL, game.phase());
        List<PlayerState> seated = game.playersInSeatOrder();
        for (int i = 0; i < 5; i++) {
            PlayerState p = seated.get(i);
            // Seats are numbered from 0 and match the list index in seat order.
            assertEquals(i, p.seat);
            assertNotNull(p.color);
            assertTrue(host.server().getScoreboard().getPlayerTeam("bt_p" + i).getPlayers().contains(p.name));
            assertTrue(got(p.name).contains("(payload) bloodtower:role_reveal"));
        }
        assertEquals(ChatFormatting.DARK_BLUE, game.player(players.get(0).getUUID()).color);
        assertEquals(5, seated.stream().map(p -> p.color).distinct().count());
        // A five-player deal has exactly one Demon and one Minion.
        assertEquals(1, seated.stream().filter(p -> p.realRole.type() == RoleType.DEMON).count());
        assertEquals(1, seated.stream().filter(p -> p.realRole.type() == RoleType.MINION).count());
        assertEquals(3, game.demonBluffs().size());
        // None of the three demon bluffs is a role that is actually in play.
        assertTrue(game.demonBluffs().stream().noneMatch(r -> seated.stream().anyMatch(p -> p.realRole == r)));
        boolean fortuneTeller = seated.stream().anyMatch(p -> p.realRole == Roles.FORTUNE_TELLER);
        // A red herring exists only when a Fortune Teller is dealt, and it is never an evil
        // player.
        assertEquals(fortuneTeller ? 1 : 0, seated.stream().filter(p -> p.redHerring).count());
        assertTrue(seated.stream().noneMatch(p -> p.redHerring && p.isEvil()));

        // Once started: no late join, settings locked.
        Host.OUTPUT.clear();
        assertEquals(0, host.command(host.login("late", false), "/bloodtower join"));
        assertEquals(0, host.command(alice, "/bloodtower settings daySeconds 300"));
        // get(2) skips the two lines late received on login, the lobby sync and the welcome.
        assertEquals("You cannot join now.", got("late").get(2));
        assertEquals(List.of("Settings are locked once the game starts."), got("alice"));
    }

    @Test
    void aPinnedSleuthIsDealtWithTheConclaveOn() {
        lobbyOfFive(host);
        // Seven players: even with a Baron, three Townsfolk seats hold both pinned roles.
        for (String name : List.of("p6", "p7")) host.command(host.login(name, false), "/bloodtower join");
        // The conclave is turned on and the Sleuth and Chef are pinned before the start, all
        // through alice.
        for (String c : List.of("settings conclave 1", "comp toggle sleuth", "comp toggle chef", "start")) {
            host.command(host.player("alice"), "/bloodtower " + c);
        }
        // The pinned-roles report is broadcast to seated players, so p1 receives it.
        assertTrue(got("p1").contains("Composition applied: 2 of 2 pinned roles kept."));
        // Exactly one Sleuth is dealt.
        assertEquals(1, GameManager.current().playersInSeatOrder().stream().filter(p -> p.realRole == Roles.SLEUTH).count());
    }

    @Test
    void cancelAbortsAndSendsEveryoneToTheLobbySpot() {
        ServerPlayer alice = host.login("alice", true);
        // setlobby stores the spot alice stands on, and every player is later expected to land on
        // exactly these coordinates.
        alice.teleportTo(host.server().overworld(), 20.5, 64, 20.5, 0, 0);
        host.command(alice, "/bloodtower zone setlobby");
        alice.teleportTo(host.server().overworld(), 0.5, 64, 0.5, 0, 0);
        List<ServerPlayer> players = lobbyOfFive(host);
        host.command(alice, "/bloodtower start");

        Host.OUTPUT.clear();
        // Both the command and the action reject a non-operator's cancel, and the game stays
        // alive.
        assertEquals(0, host.command(players.get(0), "/bloodtower cancel"));
        action("p1", LobbyActionPayload.of(Action.CANCEL));
        assertNotNull(GameManager.current());
        assertTrue(got("p1").contains("Only operators can do this."));

        Host.OUTPUT.clear();
        // An operator's CANCEL action ends the game and clears GameManager.
        action("alice", LobbyActionPayload.of(Action.CANCEL));
        assertNull(GameManager.current());
        for (ServerPlayer p : players) {
            String name = p.getGameProfile().getName();
            assertTrue(got(name).containsAll(List.of("The game was aborted.", "(payload) bloodtower:game_state")));
            // Every seated player is teleported to the exact stored lobby spot.
            assertEquals(List.of(20.5, 64.0, 20.5), List.of(p.getX(), p.getY(), p.getZ()));
        }
    }

    @Test
    void storytellerAndTheTenSettingsAreSetInTheLobby() {
        ServerPlayer alice = host.login("alice", true);
        ServerPlayer bob = host.login("bob", false);
        host.command(alice, "/bloodtower create");
        host.command(bob, "/bloodtower join");
        Game game = GameManager.current();
        Host.OUTPUT.clear();

        // Naming bob as Storyteller also takes him off the roster.
        assertEquals(1, host.command(alice, "/bloodtower storyteller bob"));
        assertTrue(game.isStoryteller(bob.getUUID()));
        assertEquals(List.of(), game.lobbyRoster());
        assertEquals(1, host.command(alice, "/bloodtower storyteller off"));
        assertNull(game.storytellerUuid());
        // bob is told only that he became Storyteller. Switching the Storyteller off sends him
        // nothing.
        assertEquals(List.of("bob is the Storyteller."), got("bob"));

        // Each setting is a name and a value, with 0 and 1 for flags: deadCanTalk 0 becomes false
        // and conclave 1 becomes true.
        String[] settings = {"daySeconds 300", "nominationsSeconds 60", "nightActionSeconds 20", "deadCanTalk 0",
                "conclave 1", "conclaveProwl 0", "conclaveInvestigation 0", "conclaveScream 2", "prowlSeconds 90",
                "investigationsPerDay 5"};
        for (String s : settings) assertEquals(1, host.command(alice, "/bloodtower settings " + s));
        GameSettings set = game.settings();
        ConclaveSettings c = set.conclave;
        // conclaveScream 2 sets the Scream constant at index 2 of values().
        assertEquals(List.of(300, 60, 20, false, true, false, false, ConclaveSettings.Scream.values()[2], 90, 5),
                List.of(set.dayDiscussionSeconds, set.nominationsSeconds, set.nightActionSeconds, set.deadCanTalk,
                        c.enabled, c.nightProwl, c.investigation, c.scream, c.prowlSeconds, c.investigationsPerDay));

        Host.OUTPUT.clear();
        // 10 is below the daySeconds minimum of 30, so the command fails and the value stays at
        // 300. conclaveScream 3 is refused too.
        assertEquals(0, host.command(alice, "/bloodtower settings daySeconds 10"));
        assertEquals(0, host.command(alice, "/bloodtower settings conclaveScream 3"));
        assertEquals(300, set.dayDiscussionSeconds);
        // The refusal text is the command parser's minimum-bound message, not a message from the
        // game.
        assertEquals("Integer must not be less than 30, found 10", got("alice").get(0));
    }

    @Test
    void compositionsByCommandAndActionKeepTheirShelfAcrossARestart() {
        ServerPlayer alice = host.login("alice", true);
        host.command(alice, "/bloodtower create");
        Game game = GameManager.current();
        Host.OUTPUT.clear();
        host.command(alice, "/bloodtower comp toggle imp");
        host.command(alice, "/bloodtower comp toggle chef");
        // An unknown role name is refused with "Unknown role: nobody".
        assertEquals(0, host.command(alice, "/bloodtower comp toggle nobody"));
        host.command(alice, "/bloodtower comp show");
        host.command(alice, "/bloodtower comp save pair");
        host.command(alice, "/bloodtower comp clear");
        assertEquals(List.of(), game.composition());
        host.command(alice, "/bloodtower comp load pair");
        // Save, clear and load round-trip the list, keeping the pin order imp, chef.
        assertEquals(List.of("imp", "chef"), game.composition());
        assertEquals(0, host.command(alice, "/bloodtower comp load nope"));
        // Payload lines are filtered out so only chat text is compared.
        assertEquals(List.of("imp pinned.", "chef pinned.", "Unknown role: nobody", "2 pinned roles: Imp, Chef",
                "Composition pair saved (2 roles).", "Composition cleared.", "Composition pair loaded (2 roles).",
                "Unknown composition: nope"), got("alice").stream().filter(l -> !l.contains("(payload)")).toList());

        // Toggling chef a second time unpins it, leaving only imp.
        action("alice", LobbyActionPayload.of(Action.COMP_TOGGLE, "chef"));
        // A name of only spaces is refused with "Give the composition a name.".
        action("alice", LobbyActionPayload.of(Action.COMP_SAVE, "  "));
        action("alice", LobbyActionPayload.of(Action.COMP_SAVE, "solo"));
        action("alice", LobbyActionPayload.of(Action.COMP_CLEAR));
        action("alice", LobbyActionPayload.of(Action.COMP_LOAD, "solo"));
        assertEquals(List.of("imp"), game.composition());
        action("alice", LobbyActionPayload.of(Action.COMP_DELETE, "solo"));
        assertTrue(got("alice").containsAll(List.of("Give the composition a name.", "Composition solo saved (1 roles).",
                "Composition solo loaded (1 roles).", "Composition solo deleted.")));

        // With pair already saved, c1 to c23 make 24 entries. c24 would be the 25th and is
        // refused, but saving over c1 succeeds, so an overwrite does not count against the cap.
        for (int i = 1; i < 24; i++) assertEquals(1, host.command(alice, "/bloodtower comp save c" + i));
        assertEquals(0, host.command(alice, "/bloodtower comp save c24"));
        assertEquals(1, host.command(alice, "/bloodtower comp save c1"));

        // The shelf survives a server restart, as the following asserts show.
        host.restart();
        alice = host.login("alice", true);
        host.command(alice, "/bloodtower create");
        Host.OUTPUT.clear();
        host.command(alice, "/bloodtower comp delete c1");
        assertEquals(0, host.command(alice, "/bloodtower comp delete c1"));
        host.command(alice, "/bloodtower comp list");
        List<String> shelf = got("alice").stream().filter(l -> !l.contains("(payload)")).toList();
        assertEquals("Composition c1 deleted.", shelf.get(0));
        assertEquals("Unknown composition: c1", shelf.get(1));
        // The list keeps saving order, with c1 gone: pair, c2, c3 and so on.
        assertTrue(shelf.get(2).startsWith("Saved compositions: pair, c2, c3"));
    }

    /** The sync built for a non-operator once told them "op only" on every broadcast. */
    @Test
    void lobbySyncReachesEachViewerWithItsOwnFieldsAndNoOpOnlyNotice() {
        host.login("alice", true);
        ServerPlayer bob = host.login("bob", false);
        action("alice", LobbyActionPayload.of(Action.CREATE));
        run("alice /bloodtower comp toggle imp");
        // ClientGameState.lobby holds the last sync that reached alice, the current local client.
        LobbySyncPayload forAlice = ClientGameState.lobby;
        // alice's own copy has her as creator and Storyteller, off the roster, with imp pinned.
        assertEquals(List.of(true, true, false, Optional.of("alice"), List.of("imp")), List.of(forAlice.gameExists(),
                forAlice.youAreCreator(), forAlice.youAreIn(), forAlice.storyteller(), forAlice.composition()));

        Host.OUTPUT.clear();
        action("bob", LobbyActionPayload.of(Action.JOIN));
        LobbySyncPayload forBob = ClientGameState.lobby;
        // bob's copy has empty composition and shelf lists while alice's shows imp, so these
        // fields are built for each viewer.
        assertEquals(List.of(false, true, List.of("bob"), List.of(), List.of()), List.of(forBob.youAreCreator(),
                forBob.youAreIn(), forBob.players(), forBob.composition(), forBob.savedCompositions()));
        // bob's join also pushes a fresh lobby sync to alice.
        assertTrue(got("alice").contains("(payload) bloodtower:lobby"));
        assertFalse(got("bob").contains("Only operators can do this."));
        // A setting a non-operator asks for is refused, and that refusal is the one notice.
        action("bob", LobbyActionPayload.of(Action.CYCLE_DAY_TIME));
        // bob's settings change is refused exactly once, and that refusal is his only operator
        // notice.
        assertEquals(1, got("bob").stream().filter(l -> l.equals("Only operators can do this.")).count());
        // bob's refused cycle leaves the day length at 240. alice's cycle then moves it from 240
        // to 300.
        assertEquals(240, ClientGameState.lobby.daySeconds());
        action("alice", LobbyActionPayload.of(Action.CYCLE_DAY_TIME));
        assertEquals(300, ClientGameState.lobby.daySeconds());
    }

    @Test
    void consoleAndGamelessCommandsAreRefused() {
        // A null source stands for the console, and create is refused for it because it is not a
        // player.
        assertEquals(0, host.command(null, "/bloodtower create"));
        assertEquals(0, host.command(host.login("bob", false), "/bloodtower join"));
        assertEquals(List.of("Only players can do this."), got("console"));
        // get(2) skips the two login lines to reach the refusal.
        assertEquals("There is no game.", got("bob").get(2));
    }
}
