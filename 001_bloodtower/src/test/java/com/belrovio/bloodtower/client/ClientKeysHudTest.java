/*
 * Drives the local client through console lines on a fresh Host: key presses by binding name,
 * ticks, closes, clicks, a client switch, and a hud verb whose printed lines are read back from
 * Host.OUTPUT. The screen, drawn and startGame helpers are static, and ClientPayloadTest reuses
 * them along with the static host set by fresh. The tests cover which keys open screens with and
 * without a game or player, the game HUD and name tags, night deafness, the logout reset and the
 * harpy HUD.
 */
package com.belrovio.bloodtower.client;

import static com.belrovio.bloodtower.TestServer.run;
import static com.belrovio.bloodtower.TestServer.said;
import static com.belrovio.bloodtower.TestServer.tr;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrovio.bloodtower.TestServer;
import com.belrovio.bloodtower.game.Game;
import com.belrovio.bloodtower.game.GamePhase;
import com.belrovio.bloodtower.harpy.HarpyManager;
import com.belrovio.bloodtower.role.Roles;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.PlayLevelSoundEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Keys, HUD layers, name tags, deafness and the logout reset, on the local client. */
class ClientKeysHudTest {
    /**
     * The five non-storyteller players; alice joins separately as the op who creates and starts
     * the game.
     */
    static final List<String> FIVE = List.of("bob", "carol", "dave", "erin", "fred");
    /**
     * Static so that ClientPayloadTest, which runs fresh on a new instance, reaches the same Host.
     */
    static Host host;

    @BeforeEach
    void fresh() {
        host = TestServer.fresh();
    }

    /** The open screen's class name, or "none". */
    static String screen() {
        var s = Minecraft.getInstance().screen;
        // Only the simple class name is compared, so the screen's package plays no part.
        return s == null ? "none" : s.getClass().getSimpleName();
    }

    /** The texts the open screen draws with the mouse at (mx, my). */
    static List<String> drawn(int mx, int my) {
        // A GuiGraphics at the window size that records each draw as an op; only ops carrying text
        // are kept, in draw order. A screen must be open, because screen is dereferenced without a
        // null check.
        GuiGraphics g = new GuiGraphics(Minecraft.WIDTH, Minecraft.HEIGHT);
        Minecraft.getInstance().screen.render(g, mx, my, 0F);
        List<String> texts = new ArrayList<>();
        for (GuiGraphics.Op op : g.ops()) if (op.text() != null) texts.add(op.text());
        return texts;
    }

    /** Presses a key by its name (e.g. "lobby") and lets the client tick once. */
    static void key(String name) {
        // One console call presses the key.bloodtower binding and then ticks, so the press is
        // handled before the caller's next check.
        run("key key.bloodtower." + name, "tick");
    }

    /** What the HUD layers and the name tags show, as the console's hud verb prints them. */
    static List<String> hud() {
        // Clearing first leaves only the hud verb's lines, and the copy keeps them after later
        // clears.
        Host.OUTPUT.clear();
        run("hud");
        return new ArrayList<>(Host.OUTPUT);
    }

    /** alice (op) is the storyteller of a game of five, with zones set; {@code client} plays on this machine. */
    static Game startGame(String client) {
        Game game = TestServer.lobby(FIVE);
        // The client is set to the given player before the start, so the start is seen from that
        // player's side.
        run("client " + client, "alice /bloodtower start");
        return game;
    }

    @Test
    void keysOpenTheirScreensOnlyInTheWorldWithNoScreenOpen() {
        host.login("alice", true);
        run("client alice");
        key("lobby");
        assertEquals("LobbyScreen", screen());
        // A non-null lobby shows that the server answered the key's request.
        assertNotNull(ClientGameState.lobby, "the OPEN action's lobby sync came back");
        key("script");
        assertEquals("LobbyScreen", screen(), "ignored with a screen open");
        // After the close, the script press made over the lobby screen still has not opened
        // anything on the next tick.
        run("close", "tick");
        assertEquals("none", screen(), "the press made over a screen is dropped, not kept");

        // Each pair is a key name and the screen it should open with no game running.
        String[][] opens = {{"script", "ScriptScreen"}, {"guide", "GuideScreen"}, {"journal", "JournalScreen"}};
        for (String[] k : opens) {
            key(k[0]);
            assertEquals(k[1], screen(), k[0]);
            run("close");
        }
        // These four keys need a running game, so none of them opens a screen here.
        for (String k : List.of("role", "nominate", "slayer", "grimoire")) {
            key(k);
            assertEquals("none", screen(), k + " without a game");
        }
        host.logout("alice");
        // With alice logged out the client has no player, so even the script key does nothing.
        key("script");
        assertEquals("none", screen(), "no player");
    }

    @Test
    void gameHudRoleKeySlayerKeyNameTagsDeafnessAndLogout() {
        Game game = startGame("bob");
        // carol's night prompt holds the first night open; bob (not the Imp) is deaf in it.
        for (var p : game.playersInSeatOrder()) p.realRole = p.believedRole = p.name.equals("carol") ? Roles.POISONER
                : p.name.equals("fred") ? Roles.IMP : Roles.SOLDIER;
        // Starting the game opened bob's role reveal; the role name comes from the client's synced
        // role id.
        assertEquals("RoleRevealScreen", screen());
        String role = Roles.byId(ClientGameState.myRoleId).displayName().getString();
        run("close");
        List<String> hud = hud();
        // The status line shows day 0, the role reveal phase and a timer printed as 0:0.
        assertTrue(hud.stream().anyMatch(l -> l.contains("☀ " + tr("bloodtower.hud.day", 0) + " · "
                + tr("bloodtower.phase.role_reveal") + " · 0:0")), hud.toString());
        assertTrue(hud.stream().anyMatch(l -> l.contains("\"" + role + "\"")), hud.toString());
        // Five of five players alive.
        assertTrue(hud.stream().anyMatch(l -> l.contains(tr("bloodtower.hud.alive", 5, 5))), hud.toString());

        key("role");
        assertEquals("RoleRevealScreen", screen());
        run("close");
        key("nominate");
        assertEquals("none", screen(), "nominating is not open during the role reveal");
        key("grimoire");
        assertEquals("none", screen(), "bob is not the storyteller");
        // The slayer key opens a NominateScreen even during the role reveal. Clicking carol sends
        // the choice, and the server answers that it is not the time.
        key("slayer");
        assertEquals("NominateScreen", screen());
        Host.OUTPUT.clear();
        run("click carol");
        assertEquals("none", screen());
        assertTrue(said("[bob] " + tr("bloodtower.slayer.not_now")), Host.OUTPUT.toString());

        // A block between bob's eyes and carol's hides carol's tag only.
        ServerPlayer bob = host.player("bob"), carol = host.player("carol");
        // The midpoint of the two eye positions, floored to block coordinates, so the stone lands
        // on the line of sight between them.
        Vec3 mid = bob.getEyePosition().add(carol.getEyePosition()).scale(0.5);
        run("setblock " + (int) Math.floor(mid.x) + " " + (int) Math.floor(mid.y) + " " + (int) Math.floor(mid.z) + " minecraft:stone");
        hud = hud();
        // Name tag lines are indented by two spaces in the hud output; dave is not behind the
        // block, so his tag stays shown.
        assertTrue(hud.contains("  name tag carol hidden") && hud.contains("  name tag dave shown"), hud.toString());

        // The lobby helper sets roleRevealSeconds to 1, so the first night should arrive within
        // these 40 ticks.
        for (int i = 0; i < 40 && game.phase() != GamePhase.FIRST_NIGHT; i++) host.tick(1);
        // The state sync runs once a second, so the night's flag can arrive a few ticks later.
        for (int i = 0; i < 20 && !ClientGameState.state.deaf(); i++) host.tick(1);
        assertTrue(ClientGameState.state.deaf(), game.phase().toString());
        var level = bob.level();
        // Three sounds: a block sound and a master sound at a position, and a player sound
        // attached to carol.
        var blocks = new PlayLevelSoundEvent.AtPosition(level, Vec3.ZERO, SoundEvents.GENERIC_EXPLODE, SoundSource.BLOCKS, 1F, 1F);
        var master = new PlayLevelSoundEvent.AtPosition(level, Vec3.ZERO, SoundEvents.GENERIC_EXPLODE, SoundSource.MASTER, 1F, 1F);
        var entity = new PlayLevelSoundEvent.AtEntity(carol, SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, 1F, 1F);
        NeoForge.EVENT_BUS.post(blocks);
        NeoForge.EVENT_BUS.post(master);
        NeoForge.EVENT_BUS.post(entity);
        // While deaf, the block and entity sounds are cleared, but the master sound is kept.
        assertNull(blocks.getSound());
        assertNull(entity.getSound());
        assertNotNull(master.getSound());

        // Logging out clears the client's game state, role id and lobby.
        host.logout("bob");
        assertNull(ClientGameState.state);
        assertNull(ClientGameState.myRoleId);
        assertNull(ClientGameState.lobby);

        // Switches the client to alice and ticks 20 times so the state sync reaches her.
        run("client alice", "tick 20");
        assertTrue(hud().stream().anyMatch(l -> l.contains(tr("bloodtower.hud.storyteller"))));
        key("grimoire");
        assertEquals("GrimoireScreen", screen(), "the storyteller's key opens the synced grimoire");
        // With the mouse at -1, -1 nothing is hovered, and the grimoire lists carol by name.
        assertTrue(drawn(-1, -1).contains("carol"));
        // Cancelled here so no game is left running at the end of the test.
        run("alice /bloodtower cancel");
    }

    @Test
    void harpyHudAndGuideKey() {
        host.login("alice", true);
        for (String name : List.of("bob", "carol", "dave")) host.login(name, false);
        // bob plays on this client. alice sets the arena and creates the harpy game; all four then
        // join and she starts it.
        run("client bob", "alice /harpy arena setcenter 30", "alice /harpy create");
        for (String name : List.of("alice", "bob", "carol", "dave")) run(name + " /harpy join");
        run("alice /harpy start", "tick 20");
        // bob's harpy player, read to learn the role the start gave him.
        var me = HarpyManager.current().player(host.player("bob").getUUID());
        List<String> hud = hud();
        // The hud prints the role label at 29,7 and the nerve value at 100.
        assertTrue(hud.contains("  \"" + tr("bloodtower.harpy.role." + me.role.id()) + "\" at 29,7"), hud.toString());
        assertTrue(hud.stream().anyMatch(l -> l.contains(tr("bloodtower.harpy.hud.nerve", 100))), hud.toString());
        // Inside a harpy game, the guide key opens the harpy guide.
        key("guide");
        assertEquals("HarpyGuideScreen", screen());
        run("close", "alice /harpy cancel");
    }
}
