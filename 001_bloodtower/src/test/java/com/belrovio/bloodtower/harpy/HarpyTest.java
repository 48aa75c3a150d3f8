/*
 * Tests the Harpy mode: the arena editor and its saved data, lobby refusals, the prep-hunt-end
 * round, nerve and its effects, kill zones and the boundary, knife and brawl, revolver, shop
 * gadgets, corpse reports and doors. A static host is reset by fresh. Players are driven with run
 * commands and client payloads, and results are checked as translated lines through got and
 * gotBar. round builds a fixed arena, starts a four-player game and then overwrites the roles.
 * hunt also waits out the prep phase and clears the output, so later checks see only hunt
 * messages.
 */
package com.belrovio.bloodtower.harpy;

import static com.belrovio.bloodtower.TestServer.run;
import static com.belrovio.bloodtower.TestServer.said;
import static com.belrovio.bloodtower.TestServer.tr;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrovio.bloodtower.BloodTowerItems;
import com.belrovio.bloodtower.TestServer;
import com.belrovio.bloodtower.client.ClientGameState;
import com.belrovio.bloodtower.net.HarpyActionPayload;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Harpy: the arena editor, the round, hazards, weapons, shop, gadgets, corpses and doors. */
public class HarpyTest {
    /**
     * Fixed order: alice is the operator and creator, and the other three join her game.
     */
    static final List<String> FOUR = List.of("alice", "bob", "carol", "dave");
    /**
     * Reassigned by fresh before each test. It is static so the static helpers below can reach it.
     */
    public static Host host;

    @BeforeEach
    public void fresh() {
        host = TestServer.fresh();
    }

    static boolean got(String name, String key, Object... args) {
        // Compares against the line as recorded for that player, built from the same translation
        // key and arguments.
        return said("[" + name + "] " + tr(key, args));
    }

    static boolean gotBar(String name, String key, Object... args) {
        // The same check as got, for the action-bar form of the message.
        return said("[" + name + "] (action bar) " + tr(key, args));
    }

    public static HarpyPlayer p(String name) {
        // Looks up the current round's player record by UUID, so a round must be running.
        return HarpyManager.current().player(host.player(name).getUUID());
    }

    /** alice (op) sets an arena (centre 0 64 0, radius 50, lobby 2 64 2), the four join and start; roles as given. */
    public static HarpyGame round(HarpyPlayer.Role... roles) {
        host.login("alice", true);
        for (String n : FOUR.subList(1, 4)) host.login(n, false);
        // setcenter 50 takes alice's spot 0 64 0 as the centre with radius 50, and the game is
        // created from 0.5 64 0.5.
        run("tp alice 2 64 2", "alice /harpy arena setlobby", "tp alice 0 64 0", "alice /harpy arena setcenter 50",
                "tp alice 0.5 64 0.5", "alice /harpy create");
        for (String n : FOUR.subList(1, 4)) run(n + " /harpy join");
        run("alice /harpy start");
        HarpyGame game = HarpyManager.current();
        // Roles are written after start, replacing those it assigned: roles[i] goes to FOUR[i].
        for (int i = 0; i < 4; i++) p(FOUR.get(i)).role = roles[i];
        return game;
    }

    public static HarpyGame hunt(HarpyPlayer.Role... roles) {
        HarpyGame game = round(roles);
        // prepSeconds times 20 ticks per second ends the prep, and the phase must then be HUNT.
        host.tick(game.prepSeconds * 20);
        assertEquals(HarpyGame.Phase.HUNT, game.phase());
        Host.OUTPUT.clear();
        return game;
    }

    static final HarpyPlayer.Role K = HarpyPlayer.Role.KILLER, V = HarpyPlayer.Role.VIGILANTE, I = HarpyPlayer.Role.INNOCENT;

    @Test
    void arenaEditorSetsPointsFromPositionAndGazeAndKeepsThemAcrossARestart() {
        host.login("alice", true);
        // The first adddoor looks straight down from 3 64 4. Stone is then set at 3 64 4, and the
        // second adddoor from one block higher hits that stone, which is taken as the same door.
        // The second removeblocked finds nothing to remove, and oven is refused as a task.
        run("tp alice 3 64 4", "alice /harpy arena setlobby", "alice /harpy arena setcenter 40",
                "alice /harpy arena setcenter 5", "alice /harpy arena setdeep 8", "look alice 0 90",
                "alice /harpy arena adddoor", "setblock 3 64 4 minecraft:stone", "tp alice 3 65 4",
                "alice /harpy arena adddoor",
                "alice /harpy arena addtask clock", "alice /harpy arena addtask clock", "alice /harpy arena addtask oven",
                "tp alice 9 64 9", "alice /harpy arena addkillzone 4", "alice /harpy arena addblocked",
                "alice /harpy arena removeblocked", "alice /harpy arena removeblocked", "alice /harpy arena removetask");
        assertTrue(got("alice", "bloodtower.harpy.arena.door_known"), "the block above a door is that door");
        assertTrue(got("alice", "bloodtower.harpy.arena.point_known"));
        assertTrue(got("alice", "bloodtower.harpy.arena.bad_task", "oven"));
        assertTrue(got("alice", "bloodtower.harpy.arena.point_unknown"));
        // Looking straight up hits no block, so no door is added.
        run("look alice 0 -90", "alice /harpy arena adddoor");
        assertTrue(got("alice", "bloodtower.harpy.arena.no_block"), "the sky is no block");
        // The expected status is built from the same translation key, so it follows the message
        // text.
        String status = tr("bloodtower.harpy.arena.status", "3, 64, 4", "3, 64, 4", 40.0, "3, 64, 4", 8.0, 1, 0, 1, 1, 4.0);
        run("restart");
        host.login("alice", true);
        Host.OUTPUT.clear();
        run("alice /harpy arena status", "tp alice 3 65 4", "look alice 0 90", "alice /harpy arena removedoor",
                "alice /harpy arena cleardoors");
        // After the restart the status must be the first line of output, showing the edits were
        // saved.
        assertEquals("[alice] " + status, Host.OUTPUT.get(0));
        assertTrue(got("alice", "bloodtower.harpy.arena.door_removed", 0));
        HarpyArenaData a = HarpyArenaData.get(host.server());
        // The kill zone has radius 4 around 9 64 9. Point 10 64 9 is 1 block away and inside,
        // while 15 64 9 is 6 away and outside.
        assertTrue(a.inKillZone(new Vec3(10, 64, 9)) && !a.inKillZone(new Vec3(15, 64, 9)));
    }

    @Test
    void lobbyRefusalsThenStartNeedsFourPlayersAndAnArena() {
        host.login("alice", true);
        for (String n : FOUR.subList(1, 4)) host.login(n, false);
        // bob joins with no game open. alice's Blood Tower game then holds the one slot, so her
        // Harpy create fails until cancel frees it.
        run("bob /harpy join", "alice /bloodtower create", "alice /harpy create", "alice /bloodtower cancel");
        assertTrue(got("bob", "bloodtower.harpy.error.none"));
        assertTrue(got("alice", "bloodtower.harpy.error.exists"), "another game holds the slot");
        // bob leaves without being in the game, then joins twice, and the second join is refused.
        // With only three players so far, start asks for 4.
        run("alice /harpy create", "bob /harpy leave", "bob /harpy join", "bob /harpy join", "carol /harpy join",
                "alice /harpy start");
        assertTrue(got("bob", "bloodtower.harpy.error.not_playing"));
        assertTrue(got("bob", "bloodtower.harpy.error.in_progress"), "a second join is refused");
        assertTrue(got("alice", "bloodtower.harpy.error.not_enough", 4));
        run("dave /harpy join", "alice /harpy start");
        assertTrue(got("alice", "bloodtower.harpy.error.no_arena"));
        // Setting a centre lets start succeed, and the last start is refused as already started.
        run("alice /harpy arena setcenter 30", "alice /harpy start", "bob /harpy leave", "alice /harpy start");
        assertTrue(got("alice", "bloodtower.harpy.error.already_started"));
        HarpyGame game = HarpyManager.current();
        // Four players get exactly one killer, who starts with 10 credits.
        assertEquals(1, game.players().stream().filter(HarpyPlayer::isKiller).count());
        assertEquals(10, game.players().stream().filter(HarpyPlayer::isKiller).findFirst().get().credits);
        assertTrue(said("[bob] (title) " + tr("bloodtower.harpy.title.prep")));
        // The restart stops the server, which must abort the round and tell the players.
        run("restart");
        assertNull(HarpyManager.current(), "a server stop aborts the round");
        assertTrue(got("bob", "bloodtower.harpy.aborted"));
    }

    @Test
    void roundRunsPrepHuntAndEndThenSendsEveryoneBackAndClearsTheHud() {
        HarpyGame game = round(I, K, I, I);
        run("client carol");
        p("bob").credits = 10;
        // The round is cut to 20 seconds so it ends within the ticks below.
        game.roundSeconds = 20;
        host.tick(game.prepSeconds * 20);
        ServerPlayer bob = host.player("bob");
        // At hunt start only the killer, bob, holds a knife in slot 0.
        assertEquals(BloodTowerItems.HARPY_KNIFE.get(), bob.getInventory().getItem(0).getItem());
        assertTrue(host.player("alice").getInventory().getItem(0).isEmpty());
        assertTrue(got("bob", "bloodtower.harpy.shop.hint") && got("carol", "bloodtower.harpy.announce.start"));
        host.tick(160);
        // 160 ticks is 8 seconds, which adds one credit: 10 becomes 11.
        assertEquals(11, p("bob").credits, "a credit every 8 seconds");
        assertTrue(p("alice").mood < 100, "nerve drains");
        assertEquals(HarpyGame.Phase.HUNT.ordinal(), ClientGameState.harpy.phase());
        host.tick(240);
        // 160 plus 240 ticks is 400 ticks, the whole 20-second round, so time runs out.
        assertTrue(got("carol", "bloodtower.harpy.end.time"));
        assertTrue(got("carol", "bloodtower.harpy.end.cast", game.players().stream()
                .map(x -> x.name + " = " + x.role.id()).reduce((a, b) -> a + ", " + b).get()));
        host.tick(300);
        assertNull(HarpyManager.current());
        ServerPlayer carol = host.player("carol");
        // 300 ticks later the round is gone and players are back in adventure mode. X 2.5 is the
        // middle of lobby block 2.
        assertEquals(GameType.ADVENTURE, carol.gameMode.getGameModeForPlayer());
        assertEquals(2.5, carol.getX());
        assertTrue(bob.getInventory().getItem(0).isEmpty());
        assertFalse(ClientGameState.harpy.exists(), "the HUD is told the round is over");
    }

    @Test
    void lowNerveBringsNauseaThenSlownessButTheKillerKeepsAStillScreen() {
        hunt(I, K, I, I);
        // dave is moved 40 blocks away to be alone, while alice stays near bob and carol at the
        // start spot.
        run("tp dave 40 64 0");
        // These moods select the effects asserted below: alice at 30 gets nausea but no slowness,
        // carol at 10 gets slowness, and bob, the killer, gets no nausea at 10.
        p("alice").mood = 30;
        p("carol").mood = 10;
        p("bob").mood = 10;
        float alone = p("dave").mood;
        float crowded = p("alice").mood;
        host.tick(10);
        assertEquals(0.2f, alone - p("dave").mood, 1e-4);
        // Over 10 ticks the loss is 0.02 per tick alone and 0.055 per tick with two nearby
        // players.
        assertEquals(0.55f, crowded - p("alice").mood, 1e-4, "two companions within 12 blocks drain faster");
        ServerPlayer alice = host.player("alice"), carol = host.player("carol"), bob = host.player("bob");
        assertNotNull(alice.getEffect(MobEffects.CONFUSION));
        assertNull(alice.getEffect(MobEffects.MOVEMENT_SLOWDOWN));
        assertNotNull(carol.getEffect(MobEffects.MOVEMENT_SLOWDOWN));
        assertNull(bob.getEffect(MobEffects.CONFUSION));
        assertNull(host.player("dave").getEffect(MobEffects.CONFUSION));
        run("alice /harpy cancel");
    }

    @Test
    void killZonesAndStrayingKillUntilTheKillerWins() {
        HarpyGame game = hunt(I, K, I, I);
        // alice stands at 20 65.5 20 looking down and adds a radius-2 kill zone there. Ten ticks
        // inside it kill her, make her a spectator and leave one entity tagged as a corpse.
        run("tp alice 20 65.5 20", "look alice 0 90", "alice /harpy arena addkillzone 2", "tick 10");
        assertTrue(got("alice", "bloodtower.harpy.hazard.killed", "alice"));
        assertEquals(GameType.SPECTATOR, host.player("alice").gameMode.getGameModeForPlayer());
        List<Entity> bodies = host.server().overworld().entityList.stream()
                .filter(e -> e.getTags().contains("bloodtower_harpy_corpse")).toList();
        assertEquals(1, bodies.size());
        // carol stands at x 60, beyond the radius 50, for 110 ticks, steps back in, then goes out
        // again for 100. The warning then counts 6 and she is still alive, so the count restarted.
        run("tp carol 60 64 0", "tick 110", "tp carol 0 64 0", "tick 10", "tp carol 60 64 0", "tick 100");
        assertTrue(got("carol", "(action bar) %s", tr("bloodtower.harpy.hazard.warning", 6)));
        assertTrue(p("carol").alive, "stepping back inside resets the count");
        run("tick 20");
        assertTrue(got("dave", "bloodtower.harpy.hazard.strayed", "carol"));
        // With alice and carol dead, only dave is left as an innocent beside the killer, and the
        // round ends as a killer win.
        assertTrue(got("dave", "bloodtower.harpy.end.killer_wins"), "one innocent left");
        assertEquals(HarpyGame.Phase.END, game.phase());
        run("alice /harpy cancel");
        // Cancel must remove every corpse entity.
        assertTrue(host.server().overworld().entityList.stream().noneMatch(e -> e.getTags().contains("bloodtower_harpy_corpse")));
    }

    @Test
    void knifeNeedsAFullWindUpABrawlMayBackfireAndABodyIsReportedOnce() {
        HarpyGame game = hunt(I, K, I, I);
        // Both attacks, before holding use and after 24 ticks of it, report the blade not ready.
        // One more tick, 25 in all, readies it and the kill goes through.
        run("hold bob 0", "attack bob alice", "use bob", "tick 24", "attack bob alice");
        assertEquals(2, Host.OUTPUT.stream().filter(l -> l.equals("[bob] (action bar) " + tr("bloodtower.harpy.blade.not_ready"))).count());
        run("tick 1", "attack bob alice");
        assertTrue(gotBar("bob", "bloodtower.harpy.blade.ready") && gotBar("bob", "bloodtower.harpy.kill.done", "alice"));
        assertFalse(p("alice").alive);
        // alice still has 20 health, so the kill does not go through normal damage.
        assertEquals(20f, host.player("alice").getHealth(), "no vanilla damage");
        // Holding use for 101 ticks drops the blade.
        run("use bob", "tick 101");
        assertTrue(gotBar("bob", "bloodtower.harpy.blade.dropped"), "held too long");
        Entity body = host.server().overworld().entityList.stream()
                .filter(e -> e.getTags().contains("bloodtower_harpy_corpse")).findFirst().get();
        // carol's report names alice as the victim at 0 64 0 and reaches bob. dave, who comes
        // later, is told the body is already known, and carol's report count is 1.
        host.interact(host.player("alice"), body);
        host.interact(host.player("carol"), body);
        host.interact(host.player("dave"), body);
        assertTrue(got("bob", "bloodtower.harpy.corpse.reported", "carol", "alice", 0, 64, 0));
        assertTrue(gotBar("dave", "bloodtower.harpy.corpse.known"));
        assertEquals(1, p("carol").reports);
        // backfireChance 0 makes an innocent's strike do nothing. At 1 the strike kills the
        // striker, carol, which leaves dave as the last innocent and gives a killer win.
        game.backfireChance = 0;
        run("attack carol dave");
        assertTrue(gotBar("carol", "bloodtower.harpy.strike.nothing") && p("dave").alive);
        game.backfireChance = 1;
        run("attack carol dave");
        assertTrue(gotBar("carol", "bloodtower.harpy.backfire") && !p("carol").alive && p("dave").alive);
        assertTrue(got("dave", "bloodtower.harpy.end.killer_wins"));
        run("alice /harpy cancel");
    }

    @Test
    void revolverShotBringsJusticeOrTakesTheShooterToo() {
        hunt(V, I, K, I);
        // Yaw -90 faces +X. bob, carol and dave stand at z 5.5, off alice's line along z 0.5, so
        // the shot finds no target.
        run("tp bob 0.5 64 5.5", "tp carol 3.5 64 5.5", "tp dave 6.5 64 5.5", "hold alice 0", "look alice -90 0", "use alice");
        assertTrue(gotBar("alice", "bloodtower.harpy.gun.no_target"));
        Host.OUTPUT.clear();
        // Stone at 5 65 0 stands between alice and bob, who is at x 6.2, and stops the shot.
        run("setblock 5 65 0 minecraft:stone", "tp bob 6.2 64 0.5", "use alice");
        assertTrue(gotBar("alice", "bloodtower.harpy.gun.no_target") && p("bob").alive, "the wall stops the shot");
        // With the wall gone, the vigilante hits bob, an innocent, and both die.
        run("setblock 5 65 0 minecraft:air", "tp bob 10.5 64 0.5", "use alice");
        assertTrue(got("carol", "bloodtower.harpy.gun.backfire", "alice", "bob"));
        assertFalse(p("alice").alive || p("bob").alive);
        run("alice /harpy cancel");
        fresh();
        hunt(V, I, K, I);
        // A spent bullet gives the empty message. Once reset, shooting carol, the killer, brings
        // justice and ends the round while alice lives.
        p("alice").bulletSpent = true;
        run("hold alice 0", "tp carol 10.5 64 0.5", "look alice -90 0", "use alice");
        assertTrue(gotBar("alice", "bloodtower.harpy.gun.empty"));
        p("alice").bulletSpent = false;
        run("use alice");
        assertTrue(got("bob", "bloodtower.harpy.gun.justice", "alice", "carol"));
        assertTrue(got("bob", "bloodtower.harpy.end.killers_dead") && p("alice").alive);
        run("alice /harpy cancel");
        fresh();
        hunt(K, I, I, I);
        run("client alice");
        // 70 credits cover shop_revolver. After the two hotbar uses bob dies, and the killer takes
        // no backfire.
        p("alice").credits = 70;
        PacketDistributor.sendToServer(HarpyActionPayload.of(HarpyActionPayload.Action.BUY, "shop_revolver"));
        run("tp carol 3.5 64 5.5", "tp dave 6.5 64 5.5", "tp bob 10.5 64 0.5", "look alice -90 0", "hold alice 1", "use alice",
                "hold alice 2", "use alice");
        assertFalse(p("bob").alive);
        assertTrue(p("alice").alive, "the killer's shop revolver does not backfire");
        assertFalse(got("carol", "bloodtower.harpy.gun.backfire", "alice", "bob"));
        run("alice /harpy cancel");
    }

    @Test
    void shopRefusesThenGadgetsWorkByRightClickUntilSpent() {
        hunt(K, I, I, I);
        run("client alice");
        HarpyPlayer alice = p("alice");
        alice.credits = 20;
        PacketDistributor.sendToServer(HarpyActionPayload.of(HarpyActionPayload.Action.BUY, "delusion"));
        // delusion costs 40, more than alice's 20 credits.
        assertTrue(got("alice", "bloodtower.harpy.shop.poor", 40, 20));
        run("client bob");
        PacketDistributor.sendToServer(HarpyActionPayload.of(HarpyActionPayload.Action.BUY, "note"));
        assertTrue(got("bob", "bloodtower.harpy.shop.wrong_side"));
        run("client alice");
        alice.credits = 500;
        // Buying every item from 500 credits costs 175 in all, and buying the note again is
        // refused as already owned.
        for (HarpyShopItem item : HarpyShopItem.values())
            PacketDistributor.sendToServer(HarpyActionPayload.of(HarpyActionPayload.Action.BUY, item.id));
        PacketDistributor.sendToServer(HarpyActionPayload.of(HarpyActionPayload.Action.BUY, "note"));
        assertTrue(got("alice", "bloodtower.harpy.shop.already"));
        assertEquals(500 - 175, alice.credits);
        // The note is placed at 20 64 0. alice, its owner, does not find it, but an innocent there
        // finds it once alice has moved away.
        run("hold alice 1", "tp alice 20 64 0", "use alice", "tick 10");
        assertFalse(Host.OUTPUT.stream().anyMatch(l -> l.matches("\\[alice] " + tr("bloodtower.harpy.note.found", ".*"))), "not by its killer");
        run("tp bob 20 64 0", "tp alice 40 64 0", "tick 10");
        assertTrue(Host.OUTPUT.stream().anyMatch(l -> l.matches("\\[(bob|carol|dave)] " + tr("bloodtower.harpy.note.found", "(bob|carol|dave)"))));
        // Two more uses of slot 1 report the item spent.
        run("use alice", "use alice");
        assertTrue(gotBar("alice", "bloodtower.harpy.item.spent"));
        // The next three slots produce the lockpick, firecracker and delusion messages checked
        // below.
        run("hold alice 2", "use alice", "hold alice 3", "use alice", "tp alice 0 64 3", "hold alice 4", "use alice");
        assertTrue(gotBar("alice", "bloodtower.harpy.lockpick.armed") && got("dave", "bloodtower.harpy.firecracker.bang"));
        assertTrue(Host.OUTPUT.stream().anyMatch(l -> l.matches("\\[alice] \\(action bar\\) (bob|carol|dave)" + tr("bloodtower.harpy.delusion.cast", ""))));
        // With the bullet spent, using slot 5 clears bulletSpent and puts a revolver in slot 6.
        alice.bulletSpent = true;
        run("hold alice 5", "use alice");
        assertTrue(gotBar("alice", "bloodtower.harpy.revolver.bought") && !alice.bulletSpent);
        assertEquals(BloodTowerItems.HARPY_REVOLVER.get(), host.player("alice").getInventory().getItem(6).getItem());
        // A dead player's purchase is refused.
        alice.alive = false;
        PacketDistributor.sendToServer(HarpyActionPayload.of(HarpyActionPayload.Action.BUY, "lockpick"));
        assertTrue(got("alice", "bloodtower.harpy.shop.dead"));
        run("alice /harpy cancel");
    }

    @Test
    void doorsBlockLockUnlockAndKillersForceThem() {
        hunt(I, K, I, I);
        // The door is added looking down from 5.5 64 5.5, at block 5 63 5, and a blocked point at
        // 7 64 5.
        run("tp alice 5.5 64 5.5", "look alice 0 90", "alice /harpy arena adddoor", "tp alice 7.5 64 5.5",
                "alice /harpy arena addblocked", "tp alice 0.5 64 0.5");
        // carol's use on the blocked point is refused. Sneaking on the door locks it, and dave
        // then finds it locked.
        run("useon carol 7 64 5", "sneak carol on", "useon carol 5 64 5", "sneak carol off", "useon dave 5 64 5");
        assertTrue(gotBar("carol", "bloodtower.harpy.door.blocked") && gotBar("carol", "bloodtower.harpy.door.locked"));
        assertTrue(gotBar("dave", "bloodtower.harpy.door.is_locked"));
        // bob, the killer, sneaking forces the locked door. dave hears it within 24 blocks, and
        // the door is no longer locked.
        run("sneak bob on", "useon bob 5 64 5");
        assertTrue(gotBar("dave", "bloodtower.harpy.door.forced"), "heard within 24 blocks");
        assertFalse(HarpyManager.current().isLocked(new BlockPos(5, 63, 5)));
        // dave's second sneaking use must report the door unlocked.
        run("sneak dave on", "useon dave 5 64 5", "useon dave 5 64 5");
        assertTrue(gotBar("dave", "bloodtower.harpy.door.unlocked"));
        Host.OUTPUT.clear();
        // dave locks it again, and bob, holding a lockpick, opens it without dave hearing a forced
        // door.
        run("sneak dave on", "useon dave 5 64 5");
        p("bob").owned.put(HarpyShopItem.LOCKPICK, 1);
        run("useon bob 5 64 5");
        assertTrue(gotBar("bob", "bloodtower.harpy.lockpick.used"));
        assertFalse(gotBar("dave", "bloodtower.harpy.door.forced"), "a lockpick keeps it quiet");
        run("alice /harpy cancel");
    }
}
