/*
 * Checks that payloads sent to the client open the right screens with their data, and that screen
 * buttons send actions the server's services act on. Each test starts from ClientKeysHudTest's
 * fresh host, with alice logged in as op and playing on the local client, and reads screens
 * through that class's screen and drawn helpers. One test opens every sample and menu command in
 * turn without closing in between. The other clicks through hunt, paintball, task and harpy
 * screens and checks the server's replies and state.
 */
package com.belrovio.bloodtower.client;

import static com.belrovio.bloodtower.TestServer.run;
import static com.belrovio.bloodtower.TestServer.said;
import static com.belrovio.bloodtower.TestServer.tr;
import static com.belrovio.bloodtower.client.ClientKeysHudTest.drawn;
import static com.belrovio.bloodtower.client.ClientKeysHudTest.screen;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrovio.bloodtower.harpy.HarpyManager;
import com.belrovio.bloodtower.harpy.HarpyPlayer;
import com.belrovio.bloodtower.harpy.HarpyShopItem;
import com.belrovio.bloodtower.net.GrimoirePayload;
import com.belrovio.bloodtower.role.Roles;
import com.belrovio.bloodtower.task.TaskService;

import java.util.List;
import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Client-bound payloads through their channels open and fill their screens; screens' server-bound actions reach their services. */
class ClientPayloadTest {
    @BeforeEach
    void fresh() {
        // fresh is an instance method, so a throwaway instance runs it; it also sets
        // ClientKeysHudTest.host.
        new ClientKeysHudTest().fresh();
        ClientKeysHudTest.host.login("alice", true);
        run("client alice");
    }

    /** Clicks the open screen's button whose label contains {@code label}, as the console does. */
    static void click(String label) {
        // The console click picks the open screen's button by a substring of its label.
        run("click " + label);
    }

    static boolean shows(String text) {
        // Matches a substring against every drawn text, with the mouse at -1, -1 so that hovering
        // changes nothing.
        return drawn(-1, -1).stream().anyMatch(t -> t.contains(text));
    }

    @Test
    void eachOpenGuiIdAndSampleOpensItsScreenWithTheSentData() {
        String gui = "alice /bloodtower debug gui ";
        // Each case lists the command, the simple class name of the screen it should open, and a
        // text that screen must draw. The sample texts come from DebugGuiSamples, such as Grace,
        // the last seat, in the grimoire and two-pick lists.
        String[][] cases = {
            {gui + "lobby", "LobbyScreen", tr("bloodtower.lobby.no_game")},
            {gui + "conclave", "ConclaveScreen", tr("bloodtower.screen.conclave.tagline")},
            {gui + "role", "RoleRevealScreen", Roles.IMP.displayName().getString()},
            {gui + "script", "ScriptScreen", Roles.SCARLET_WOMAN.displayName().getString()},
            {gui + "grimoire", "GrimoireScreen", "Grace"},
            {gui + "spy", "GrimoireScreen", tr("bloodtower.screen.grimoire.spy")},
            {gui + "end_evil", "GameEndScreen", tr("bloodtower.end.reason.outnumbered")},
            {gui + "info", "PromptScreen", tr("bloodtower.info.washerwoman", "Bob", "Dave", Roles.EMPATH.displayName())},
            {gui + "choose2", "PromptScreen", "Grace"},
            {gui + "decision", "PromptScreen", "★ "},
            {gui + "vote", "PromptScreen", tr("bloodtower.vote.yes")},
            {gui + "nominate", "NominateScreen", tr("bloodtower.screen.nominate.sub")},
            {gui + "slayer", "NominateScreen", tr("bloodtower.screen.slayer.sub")},
            {gui + "task_lantern", "TaskScreen", tr("bloodtower.harpy.task.lantern")},
            {"alice /traque", "HuntLobbyScreen", tr("bloodtower.hunt.btn.create")},
            {"alice /traque menu", "HuntShopScreen", tr("bloodtower.hunt.shop.header_short", 0, 2)},
            {"alice /paintball", "PaintballLobbyScreen", tr("bloodtower.screen.close")},
            {"alice /paintball menu", "PaintballShopScreen", tr("bloodtower.hunt.shop.header_short", 0, 2)},
            {"alice /harpy shop", "HarpyShopScreen", tr("bloodtower.harpy.screen.shop")},
            {"alice /harpy guide", "HarpyGuideScreen", "1 / "},
        };
        // Cases run back to back, each command opening its screen over the previous one, so the
        // last leaves HarpyGuideScreen open.
        for (String[] c : cases) {
            run(c[0]);
            assertEquals(c[1], screen(), c[0]);
            // On failure, the message lists everything the screen drew.
            assertTrue(shows(c[2]), c[0] + " shows " + c[2] + ": " + drawn(-1, -1));
        }
        // An editable grimoire alone never opens a screen: it waits for the storyteller's key or an open request.
        PacketDistributor.sendToPlayer(ClientKeysHudTest.host.player("alice"), new GrimoirePayload(List.of(), false));
        Minecraft.getInstance().runTasks();
        // The client stored the empty grimoire, yet the harpy guide from the last case is still
        // the open screen.
        assertTrue(ClientGameState.grimoire.entries().isEmpty());
        assertEquals("HarpyGuideScreen", screen());
    }

    @Test
    void panelButtonsReachHuntPaintballTaskAndHarpyServices() {
        run("alice /traque");
        // Create on the hunt lobby makes alice's hunt, and the server's joined line proves the
        // button's action arrived.
        click("Create");
        assertTrue(said("[alice] " + tr("bloodtower.hunt.joined", "alice")));
        String before = tr("bloodtower.hunt.btn.hunt_time", "5m");
        assertTrue(shows(before));
        // Clicking the 5m hunt time button changes the time. The old label disappears only once
        // the server's hunt sync redraws the screen.
        click(before);
        assertFalse(shows(before), "the cycled time came back in the hunt sync");
        click("Cancel");
        assertTrue(said("[alice] " + tr("bloodtower.hunt.aborted")));

        run("alice /paintball");
        click("Create");
        // The paintball join line is matched by prefix, as it continues past alice's name.
        assertTrue(Host.OUTPUT.stream().anyMatch(l -> l.startsWith("[alice] alice joined ")), Host.OUTPUT.toString());
        assertTrue(shows(tr("bloodtower.screen.close")) && screen().equals("PaintballLobbyScreen"));
        click("Cancel");
        assertTrue(said("[alice] " + tr("bloodtower.paintball.aborted")));

        // Using a placed task clock block opens the TaskScreen and makes the task service report
        // alice as working.
        run("setblock 3 64 3 bloodtower:task_clock", "useon alice 3 64 3");
        assertEquals("TaskScreen", screen());
        var alice = ClientKeysHudTest.host.player("alice");
        assertTrue(TaskService.isWorking(alice.getUUID()));
        // The leave button closes the screen, and the server stops reporting her as working.
        click(tr("bloodtower.task.leave"));
        assertEquals("none", screen());
        assertFalse(TaskService.isWorking(alice.getUUID()), "the give-up reached the task service");

        // Three more players log in, so four join the harpy game together with alice.
        for (String name : List.of("bob", "carol", "dave")) ClientKeysHudTest.host.login(name, false);
        run("alice /harpy arena setcenter 30", "alice /harpy create");
        for (String name : List.of("alice", "bob", "carol", "dave")) run(name + " /harpy join");
        run("alice /harpy start");
        HarpyPlayer me = HarpyManager.current().player(alice.getUUID());
        // alice is forced into the killer role with 100 credits so she can buy the note.
        me.role = HarpyPlayer.Role.KILLER;
        me.credits = 100;
        run("alice /harpy shop");
        String note = tr(HarpyShopItem.NOTE.nameKey());
        click(note);
        assertTrue(me.owns(HarpyShopItem.NOTE));
        // The bought line names the note and the credits left, 100 minus its price.
        assertTrue(said("[alice] " + tr("bloodtower.harpy.shop.bought", note, 100 - HarpyShopItem.NOTE.price)));
        // The note's label gains a "  ✔" suffix once the harpy sync refreshes the shop.
        assertTrue(shows(note + "  ✔"), "the shop refreshed from the harpy sync");
        // Ends the harpy game started in this test.
        run("alice /harpy cancel");
    }
}
