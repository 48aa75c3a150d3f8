/*
 * Drives the client screens through their buttons and console clicks, then checks three things:
 * what each click changed in the server's game, what the open screen shows, and what it draws.
 * Every test begins from ClientKeysHudTest's setup, and the host it leaves is copied into the
 * static host field. nightWith deals roles and ticks until bob's night screen opens. bars and
 * textsOverlap render the open screen into a GuiGraphics and inspect the ops it records. tooltipAt
 * draws with the mouse placed relative to a shop row's Buy button.
 */
package com.belrovio.bloodtower.client;

import static com.belrovio.bloodtower.TestServer.run;
import static com.belrovio.bloodtower.TestServer.said;
import static com.belrovio.bloodtower.TestServer.tr;
import static com.belrovio.bloodtower.client.ClientKeysHudTest.drawn;
import static com.belrovio.bloodtower.client.ClientKeysHudTest.key;
import static com.belrovio.bloodtower.client.ClientKeysHudTest.screen;
import static com.belrovio.bloodtower.client.ClientPayloadTest.click;
import static com.belrovio.bloodtower.client.ClientPayloadTest.shows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrovio.bloodtower.game.Game;
import com.belrovio.bloodtower.game.GameManager;
import com.belrovio.bloodtower.game.GamePhase;
import com.belrovio.bloodtower.game.PlayerState;
import com.belrovio.bloodtower.hunt.ShopItem;
import com.belrovio.bloodtower.paintball.PaintballShopItem;
import com.belrovio.bloodtower.role.Role;
import com.belrovio.bloodtower.role.Roles;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Host;

/** The screens used through their buttons; the shop tooltips. */
class ClientScreenTest {
    /**
     * Same Host as ClientKeysHudTest.host, copied in fresh, so the static helpers below reach the
     * server of the running test.
     */
    static Host host;

    @BeforeEach
    void fresh() {
        // Reuses the other class's setup by building a throwaway instance; host is read only after
        // this call has prepared it.
        new ClientKeysHudTest().fresh();
        host = ClientKeysHudTest.host;
    }

    /** Starts a storyteller game of five with bob as the client, deals {@code roles} (others Soldier) and waits for bob's prompt. */
    static Game nightWith(Map<String, Role> roles) {
        Game game = ClientKeysHudTest.startGame("bob");
        // Shortens the night action window to 2 seconds, which is 40 ticks at Minecraft's 20 a
        // second; unansweredPromptRunsItsTimerAndClosesOnTimeout ticks 10 then 40 to pass it.
        game.settings().nightActionSeconds = 2;
        for (PlayerState p : game.playersInSeatOrder()) {
            // Sets real and believed role to the same value, so no player is misinformed about
            // their role; anyone missing from the map becomes a Soldier. The red herring flag from
            // the deal is cleared so only the given roles shape the night.
            p.realRole = p.believedRole = roles.getOrDefault(p.name, Roles.SOLDIER);
            p.redHerring = false;
        }
        // Ticks one at a time, at most 200, and stops once a PromptScreen or a GrimoireScreen (the
        // Spy's case) is open; if neither opens, the loop simply ends and the caller's screen
        // assertion fails.
        for (int i = 0; i < 200 && !screen().equals("PromptScreen") && !screen().equals("GrimoireScreen"); i++) host.tick(1);
        return game;
    }

    @Test
    void lobbyCompositionConclaveAndGuideThroughTheirButtons() {
        host.login("alice", true);
        run("client alice");
        key("lobby");
        click("Create game");
        Game game = GameManager.current();
        // The storyteller button is found by its translated label; pressing it leaves the game
        // without a storyteller.
        click(tr("bloodtower.lobby.btn.st_off"));
        assertNull(game.storytellerUuid());
        click("Join");
        assertTrue(game.lobbyRoster().contains(host.player("alice").getUUID()));
        // Join changes the label to Leave only after the lobby state is sent back, so this checks
        // the sync rebuilt the buttons.
        assertTrue(shows(tr("bloodtower.lobby.btn.leave")), "the lobby sync rebuilt the buttons");
        int day = game.settings().dayDiscussionSeconds;
        // The label carries the current value, here 4m; only inequality is asserted because the
        // cycled value is not pinned here.
        click(tr("bloodtower.lobby.btn.day_time", "4m"));
        assertTrue(game.settings().dayDiscussionSeconds != day);
        boolean talk = game.settings().deadCanTalk;
        click("Dead can talk");
        assertEquals(!talk, game.settings().deadCanTalk);

        click("Guide");
        assertTrue(shows("1 / "));
        click("Next");
        assertTrue(shows("2 / "));
        click("Close");
        assertEquals("LobbyScreen", screen());
        click("Roles");
        assertEquals("ScriptScreen", screen());
        // The script screen is left with the close command, and the lobby key reopens the lobby
        // for the next steps.
        run("close");
        key("lobby");

        click("Conclave");
        // The button label embeds the current state, so "off" must match for the click to land;
        // after it the conclave is on.
        click(tr("bloodtower.conclave.btn.enabled", tr("bloodtower.lobby.off")));
        assertTrue(game.settings().conclave.enabled);
        click(tr("bloodtower.screen.back"));
        assertEquals("LobbyScreen", screen());

        click("Composition");
        // The console click selects Imp on the composition screen, which puts "imp" in the game's
        // composition.
        run("click Imp");
        assertEquals(List.of("imp"), game.composition());
        // Output is emptied so said() below can only match the refusal caused by this save.
        Host.OUTPUT.clear();
        click(tr("bloodtower.comp.save"));
        assertTrue(said("[alice] " + tr("bloodtower.comp.no_name")), "an empty name is refused");
        // Types "five" as the composition name, so the second save goes through; clear, then load,
        // proves it was stored.
        run("type five");
        click(tr("bloodtower.comp.save"));
        click(tr("bloodtower.comp.clear"));
        assertEquals(List.of(), game.composition());
        click(tr("bloodtower.comp.load"));
        assertEquals(List.of("imp"), game.composition());
        click(tr("bloodtower.comp.delete"));
        assertTrue(shows(tr("bloodtower.comp.none_saved")));
        click(tr("bloodtower.screen.close"));
        assertEquals("LobbyScreen", screen());

        // Cancelling from the lobby ends the game, so no game is current afterwards.
        click(tr("bloodtower.lobby.btn.cancel"));
        assertNull(GameManager.current());
    }

    @Test
    void promptTakesOneAnswerAndEscapeLeavesItOpen() {
        Game game = nightWith(Map.of("bob", Roles.POISONER, "carol", Roles.IMP));
        assertEquals("PromptScreen", screen());
        // The close command acts like Esc: the prompt must stay and the client reports it.
        run("close");
        assertEquals("PromptScreen", screen(), "Esc does not close a prompt");
        assertTrue(said("(client) the screen stays open"));
        // Two picks in a row: for the Poisoner only the last, erin, is kept, as the poison flags
        // show after confirming.
        click("dave");
        click("erin");
        click(tr("bloodtower.screen.confirm"));
        assertEquals("none", screen());
        PlayerState dave = game.player(host.player("dave").getUUID());
        PlayerState erin = game.player(host.player("erin").getUUID());
        assertTrue(erin.poisoned && !dave.poisoned, "a second pick replaces the first");
        assertFalse(ClientGameState.promptLive);
        // Ends the game so the night's pending state does not reach the next test.
        run("alice /bloodtower cancel");
    }

    @Test
    void unansweredPromptRunsItsTimerAndClosesOnTimeout() {
        nightWith(Map.of("bob", Roles.POISONER, "carol", Roles.IMP));
        assertEquals("PromptScreen", screen());
        // Snapshot of the fills before time passes; the timer bar is one of them.
        List<String> before = bars();
        run("tick 10");
        assertTrue(!bars().equals(before), "the timer bar shrinks");
        // The 10 + 40 ticks pass the 40-tick window from nightWith, so the server closes the
        // prompt.
        run("tick 40");
        assertEquals("none", screen(), "the close from the server shuts it");
        assertFalse(ClientGameState.promptLive);
        run("alice /bloodtower cancel");
    }

    /** The fills the open screen draws. */
    static List<String> bars() {
        // Renders at mouse (-1, -1) so nothing is hovered; ops without text are fills.
        GuiGraphics g = new GuiGraphics(Minecraft.WIDTH, Minecraft.HEIGHT);
        Minecraft.getInstance().screen.render(g, -1, -1, 0F);
        // Each fill is compared through its string form, so any change it shows, such as a shorter
        // bar, makes the lists differ.
        return g.ops().stream().filter(op -> op.text() == null).map(String::valueOf).toList();
    }

    @Test
    void spyGrimoireClosingAnswersItsInfoPrompt() {
        Game game = nightWith(Map.of("bob", Roles.SPY, "carol", Roles.IMP));
        // A Spy gets the grimoire in place of a prompt, yet an info prompt is live behind it.
        assertEquals("GrimoireScreen", screen());
        assertTrue(shows(tr("bloodtower.screen.grimoire.spy")));
        assertTrue(ClientGameState.promptLive);
        click(tr("bloodtower.screen.close"));
        assertEquals("none", screen());
        // One tick lets the server take the acknowledgement sent by closing, which moves the night
        // to dawn.
        host.tick(1);
        assertEquals(GamePhase.DAWN, game.phase(), "the ack reached the night engine");
        // The journal key opens the journal only when no prompt is live, so this proves the close
        // counted as the answer.
        key("journal");
        assertEquals("JournalScreen", screen(), "the answered prompt is no longer live");
        run("alice /bloodtower cancel");
    }

    /** The tooltip drawn with the mouse over the name of row {@code i}, level with the top of its Buy button. */
    static String tooltipAt(int i) {
        // Takes widget i as row i's Buy button.
        var buy = Minecraft.getInstance().screen.widgets().get(i);
        // Draws with the mouse 100 pixels left of the button and 1 below its top, where the row's
        // name sits.
        List<String> texts = drawn(buy.getX() - 100, buy.getY() + 1);
        // Returns the first tooltip text, or "(none)" when nothing is hovered, so a failed hover
        // shows up in the assertion message.
        return texts.stream().filter(t -> t.startsWith("(tooltip) ")).findFirst().orElse("(none)");
    }

    @Test
    void shopTooltipsDescribeTheHoveredRow() {
        host.login("alice", true);
        run("client alice", "alice /traque menu");
        assertEquals("HuntShopScreen", screen());
        // The hider rows follow ShopItem declaration order, filtered to what a hider can buy; only
        // the first two rows are hovered.
        List<ShopItem> hider = Arrays.stream(ShopItem.values()).filter(i -> i.buyableBy(ShopItem.Side.HIDER)).toList();
        for (int i = 0; i < 2; i++) assertEquals("(tooltip) " + tr(hider.get(i).descKey()), tooltipAt(i));
        // Reopens the menu in a Contagion hunt with alice as a seeker, so the seeker prices and
        // the variant's item list apply.
        run("alice /traque create", "alice /traque variant contagion", "alice /traque debug role alice seeker", "alice /traque menu");
        assertTrue(shows(tr("bloodtower.hunt.item.scanner") + " — 25"));
        assertFalse(shows(tr("bloodtower.hunt.item.cannibal") + " — 90"), "no Cannibal in Contagion");
        run("alice /traque cancel", "alice /paintball menu");
        assertEquals("PaintballShopScreen", screen());
        // Paintball rows follow PaintballShopItem declaration order.
        for (int i = 0; i < 2; i++) assertEquals("(tooltip) " + tr(PaintballShopItem.values()[i].descKey()), tooltipAt(i));
    }

    /** Whether two texts of the open screen are drawn over each other. */
    static boolean textsOverlap() {
        GuiGraphics g = new GuiGraphics(Minecraft.WIDTH, Minecraft.HEIGHT);
        Minecraft.getInstance().screen.render(g, -1, -1, 0F);
        List<GuiGraphics.Op> texts = g.ops().stream().filter(op -> op.text() != null).toList();
        // Checks every ordered pair; a != b skips comparing an op with itself by identity, and
        // each overlap is found twice.
        for (GuiGraphics.Op a : texts) for (GuiGraphics.Op b : texts) {
            // Strict comparisons mean boxes that only touch do not count: a at x 0 width 10 and b
            // at x 10 give 10 < 10, false.
            if (a != b && a.x() < b.x() + b.w() && b.x() < a.x() + a.w() && a.y() < b.y() + b.h() && b.y() < a.y() + a.h()) return true;
        }
        return false;
    }

    @Test
    void lobbyRostersOfSevenEndAboveThePhaseLine() {
        host.login("alice", true);
        // Six players plus alice make the roster of seven named in the test.
        List<String> others = List.of("bob", "carol", "dave", "erin", "fred", "gina");
        others.forEach(n -> host.login(n, false));
        run("client alice", "alice /traque create");
        others.forEach(n -> run(n + " /traque join"));
        run("alice /traque");
        assertEquals("HuntLobbyScreen", screen());
        assertFalse(textsOverlap());
        run("alice /traque cancel", "alice /paintball create");
        others.forEach(n -> run(n + " /paintball join"));
        run("alice /paintball start", "alice /paintball");
        // The territory line shows 0 and 0 once the paintball game has started, so the roster is
        // laid out above it.
        assertTrue(shows(tr("bloodtower.paintball.territory_short", 0, 0)));
        assertFalse(textsOverlap());
    }
}
