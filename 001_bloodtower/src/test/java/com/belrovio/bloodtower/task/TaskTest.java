/*
 * Drives each task block's client mini-game through the test console and checks what the server
 * answers. The play helper renders the open screen every tick, picks the input a watching player
 * would give from the drawn ops, then advances one tick. The tests then check the done message,
 * the screen closing itself and the cooldown. They also check the server's rules: work time,
 * matching spot, distance, the nerve message and the redstone pulse. fresh must run before each
 * test because task jobs and cooldowns are static and outlive a server restart.
 */
package com.belrovio.bloodtower.task;

import static com.belrovio.bloodtower.TestServer.run;
import static com.belrovio.bloodtower.TestServer.said;
import static com.belrovio.bloodtower.TestServer.tr;
import static com.belrovio.bloodtower.harpy.HarpyTest.p;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrovio.bloodtower.harpy.HarpyPlayer;
import com.belrovio.bloodtower.harpy.HarpyTask;
import com.belrovio.bloodtower.harpy.HarpyTest;
import com.belrovio.bloodtower.net.TaskDonePayload;

import java.util.Comparator;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Task blocks and points: the five mini-games played on the client, the server's checks. */
class TaskTest {
    @BeforeEach
    void fresh() {
        // Reuses HarpyTest's setup, so these tests start from the same server and players its own
        // tests do.
        new HarpyTest().fresh();
        TaskService.clearAll(); // jobs and cooldowns are static; the game times they hold belong to the last server
    }

    /**
     * Renders the current screen at full window size with the mouse at (-1, -1), over no element,
     * and returns the recorded draw ops; with no screen open the dereference throws a
     * NullPointerException.
     */
    static List<GuiGraphics.Op> drawn() {
        GuiGraphics g = new GuiGraphics(Minecraft.WIDTH, Minecraft.HEIGHT);
        Minecraft.getInstance().screen.render(g, -1, -1, 0F);
        return g.ops();
    }

    static void click(GuiGraphics.Op op) {
        // Clicks halfway across the op, at least 2 px in so zero-width text ops are still hit, and
        // 4 px below its top with button 0; an op at x 10 with width 0 is clicked at x 12.
        Minecraft.getInstance().screen.mouseClicked(op.x() + Math.max(op.w(), 4) / 2.0, op.y() + 4, 0);
    }

    /** Plays the open task to its end from what the screen draws, as a player watching it would. */
    static void play(HarpyTask task) {
        // With an empty argument the entry label reduces to its fixed prefix, so whatever follows
        // it in an entry's text must be the digits parsed below.
        String entry = tr("bloodtower.task.ledger.entry", "");
        // The 3000-tick cap ends a game that never finishes, so the caller's done assertion fails
        // instead of the test hanging.
        for (int t = 0; t < 3000; t++) {
            List<GuiGraphics.Op> ops = drawn();
            // Returns as soon as the finished text is drawn, before another tick runs.
            if (ops.stream().anyMatch(o -> tr("bloodtower.task.finished").equals(o.text()))) return;
            switch (task) {
                // The hand turns gold inside the bright window.
                case CLOCK -> {
                    // More than 40 untextured ops in the hand colour means the hand is inside the
                    // window, so key 32 is pressed.
                    if (ops.stream().filter(o -> o.text() == null && o.color() == 0xFFCFA968).count() > 40) run("press 32");
                }
                // Clicks the first op in that fill colour, if one is drawn this tick.
                case LANTERN -> ops.stream().filter(o -> o.color() == 0xFF3A2A10).findFirst().ifPresent(TaskTest::click);
                // The lowest entry not yet ticked off (done entries are greyed).
                case LEDGER -> {
                    // Acts only every sixth tick, so each click is followed by ticks and a fresh
                    // draw before the next pick; min by the parsed number picks the lowest entry
                    // still ungreyed.
                    if (t % 6 == 0) ops.stream().filter(o -> o.text() != null && o.text().startsWith(entry) && o.color() != 0xFF4A4448)
                            .min(Comparator.comparingInt(o -> Integer.parseInt(o.text().substring(entry.length()))))
                            .ifPresent(TaskTest::click);
                }
                // Six pumps into the band, then one every nine ticks holds it there.
                case BOILER -> {
                    // Presses on ticks 0 to 5, then on ticks 9, 18, 27 and so on.
                    if (t < 6 || t % 9 == 0) run("press 32");
                }
                // The plate is drawn first, then the three shelves.
                case DISHES -> {
                    // Keeps the one-character shape glyphs in draw order, so index 0 is the plate.
                    List<GuiGraphics.Op> shapes = ops.stream().filter(o -> o.text() != null && o.text().length() == 1 && "■▲●".contains(o.text())).toList();
                    // Skipping index 0 keeps the plate itself from being clicked; the first shelf
                    // glyph with the plate's shape is clicked.
                    if (t % 6 == 0) shapes.stream().skip(1).filter(o -> o.text().equals(shapes.get(0).text())).findFirst().ifPresent(TaskTest::click);
                }
            }
            run("tick");
        }
    }

    @Test
    void eachTaskBlockOpensItsMiniGameWhichIsPlayedToItsEnd() {
        HarpyTest.host.login("dave", false);
        run("client dave");
        for (HarpyTask task : HarpyTask.values()) {
            Host.OUTPUT.clear();
            // Puts dave one block south of the task block before using it, which opens the game
            // whose title is checked next.
            run("setblock 3 64 3 bloodtower:task_" + task.id, "tp dave 3 64 4", "useon dave 3 64 3");
            assertEquals(tr(task.nameKey()), Minecraft.getInstance().screen.getTitle().getString());
            play(task);
            assertTrue(said("[dave] " + tr("bloodtower.task.done")), task + ": " + Host.OUTPUT);
            run("tick 31");
            assertEquals(null, Minecraft.getInstance().screen, "the finished task closes itself");
            // The 400 ticks let the cooldown run out before the next task block is placed on the
            // same spot.
            run("useon dave 3 64 3", "tick 400");
            assertTrue(said("[dave] (action bar) " + tr("bloodtower.task.cooldown")));
        }
    }

    @Test
    void doneNeedsWorkTimeAndNearnessThenGivesCooldownRedstonePulseAndNerve() {
        HarpyTest.hunt(HarpyPlayer.Role.INNOCENT, HarpyPlayer.Role.KILLER, HarpyPlayer.Role.INNOCENT, HarpyPlayer.Role.INNOCENT);
        // Alice stands over the spot and looks straight down, so the block under her becomes the
        // boiler task, then she moves off.
        run("client dave", "tp alice 3.5 64 4.5", "look alice 0 90", "alice /harpy arena addtask boiler", "tp alice 0.5 64 0.5");
        BlockPos at = new BlockPos(3, 63, 4);
        var dave = HarpyTest.host.player("dave");
        var level = HarpyTest.host.server().overworld();
        run("tp dave 3.5 64 5.5", "useon dave 3 63 4");
        assertEquals(tr(HarpyTask.BOILER.nameKey()), Minecraft.getInstance().screen.getTitle().getString());
        // Reports done before any tick of work has passed.
        PacketDistributor.sendToServer(new TaskDonePayload(at, true));
        assertTrue(said("[dave] " + tr("bloodtower.task.rejected")), "done before 2 seconds of work");
        assertFalse(TaskService.isWorking(dave.getUUID()), "a rejected job is dropped");
        run("useon dave 3 63 4", "tick 40");
        // Forty ticks of work have passed, but the report names the spot above the job's block.
        PacketDistributor.sendToServer(new TaskDonePayload(at.above(), true));
        assertTrue(TaskService.isWorking(dave.getUUID()), "a report for another spot is ignored");
        // At x 12 dave is 8.5 blocks along x from the block's centre.
        run("tp dave 12 64 4");
        PacketDistributor.sendToServer(new TaskDonePayload(at, true));
        assertTrue(said("[dave] " + tr("bloodtower.task.too_far")));
        run("tp dave 3.5 64 5.5", "useon dave 3 63 4", "tick 40");
        p("dave").mood = 30;
        // With mood 30 the accepted report gives the nerve variant of the done message, carrying
        // 95.
        PacketDistributor.sendToServer(new TaskDonePayload(at, true));
        assertTrue(said("[dave] " + tr("bloodtower.task.done_nerve", 95)));
        assertTrue(level.getBlockState(at.above()).is(Blocks.REDSTONE_BLOCK));
        // Twenty ticks after the report the redstone block placed above the task block is gone
        // again.
        run("useon dave 3 63 4", "tick 20");
        assertTrue(said("[dave] (action bar) " + tr("bloodtower.task.cooldown")));
        assertTrue(level.getBlockState(at.above()).isAir(), "the pulse gives the block back");
        // Cancelling the round clears dave's cooldown, so using the block starts a new job.
        run("alice /harpy cancel", "useon dave 3 63 4");
        assertTrue(TaskService.isWorking(dave.getUUID()), "the round's end clears the cooldowns");
    }
}
