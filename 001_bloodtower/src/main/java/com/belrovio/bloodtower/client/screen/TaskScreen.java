/*
 * A client-side screen that runs one of the five harpy task minigames, picked by the HarpyTask
 * passed in, and reports the result to the server in a TaskDonePayload keyed by the block
 * position. tick advances the timed state: the clock hand, the lantern wick cycle, boiler pressure
 * and the dish timer. mouseClicked and keyPressed route input to per-game handlers, which call
 * step, and step calls succeed once task.steps is reached. succeed reports success, marks the
 * screen finished and rebuilds the button, and tick closes the screen shortly after; closing
 * earlier reports failure. The box helpers are shared by hit testing and drawing, so clicks land
 * on exactly what is drawn.
 */
package com.belrovio.bloodtower.client.screen;

import com.belrovio.bloodtower.client.theme.BotcButton;
import com.belrovio.bloodtower.client.theme.BotcScreen;
import com.belrovio.bloodtower.client.theme.BotcTheme;
import com.belrovio.bloodtower.harpy.HarpyTask;
import com.belrovio.bloodtower.net.TaskDonePayload;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * Minigame screen for a harpy task; the outcome is reported to the server.
 */
public class TaskScreen extends BotcScreen {

    /**
     * Selects which game logic and drawing run; task.steps is the progress goal.
     */
    private final HarpyTask task;
    /**
     * Sent in every TaskDonePayload so the server knows which task this result belongs to.
     */
    private final BlockPos pos;
    private final Random random = new Random();
    /**
     * Client ticks since the screen opened; drives the post-success close delay and the boiler's
     * flash cadence.
     */
    private int ticks;
    /**
     * Progress shown on the bar; step never lets it go below 0, and BOILER overwrites it from
     * heldTicks every tick.
     */
    private int steps;
    /**
     * Set only by succeed; afterwards input is ignored and closing sends no failure report.
     */
    private boolean finished;
    /**
     * Value of ticks at success, -1 before it.
     */
    private int finishedAt = -1;
    /**
     * Ticks left of the red tint on the progress bar and its text.
     */
    private int errorFlash;
    private int goodFlash;

    // --- CLOCK: a hand sweeping the dial must be stopped in a roving gap ---
    private float handAngle;
    /**
     * Degrees per tick; at 3.4 a full sweep takes about 106 ticks, and each hit adds 0.32.
     */
    private float handSpeed = 3.4f;
    /**
     * Centre of the target gap in degrees, with 0 at the top of the dial.
     */
    private float targetAngle;
    /**
     * Half-width of the gap: a strike within 20 degrees on either side hits, so the gap spans 40
     * degrees.
     */
    private static final float CLOCK_WINDOW = 20f;

    // --- LANTERN: pinch the lit wick ---
    private int litWick = -1;
    /**
     * Ticks until the wick state next changes; the first wick lights after 30 ticks.
     */
    private int wickTimer = 30;

    // --- LEDGER: tick entries off from lowest to highest ---
    private final List<Integer> ledger = new ArrayList<>();
    /**
     * Indexed by position in the shuffled ledger, not by value.
     */
    private final boolean[] ledgerDone = new boolean[8];

    // --- BOILER: hold the gauge in the safe band ---
    private float pressure = 20f;
    /**
     * Ticks spent inside the safe band; overheating drains it by 2 per tick, and between 80 and 92
     * or below 55 it is left unchanged.
     */
    private int heldTicks;
    private static final int BOILER_HOLD = 100;
    private static final float BAND_LOW = 55f;
    private static final float BAND_HIGH = 80f;
    private static final float OVERHEAT = 92f;

    // --- DISHES: match the plate on the shelf ---
    private static final String[] SHAPES = {"■", "▲", "●"};
    /**
     * Index into SHAPES of the plate the player must match.
     */
    private int plateShape;
    /**
     * Ticks left to match the current plate; reaching 0 counts as a miss.
     */
    private int plateTimer;

    /**
     * Per-task accent colour, handed to BotcScreen and used for the progress bar and hover
     * outlines.
     */
    private static int accentFor(HarpyTask task) {
        return switch (task) {
            case CLOCK -> 0xFFCFA968;
            case LANTERN -> 0xFF8F7440;
            case LEDGER -> 0xFF8D6FC0;
            case BOILER -> 0xFFC0393F;
            case DISHES -> 0xFF64C7DE;
        };
    }

    public TaskScreen(HarpyTask task, BlockPos pos) {
        super(Component.translatable(task.nameKey()), accentFor(task));
        this.task = task;
        this.pos = pos;
        resetGame();
    }

    private void resetGame() {
        // Any whole degree 0 to 359.
        targetAngle = random.nextInt(360);

        // Runs only from the constructor, so the ledger always holds exactly eight entries,
        // matching ledgerDone.
        for (int i = 1; i <= 8; i++) ledger.add(i * 7 + random.nextInt(6));
        Collections.shuffle(ledger, random);

        plateShape = random.nextInt(SHAPES.length);
        // The first plate always gets the full 70 ticks; later plates get less as progress grows.
        plateTimer = 70;
    }

    @Override
    protected void init() {
        // Panel is 326 by 214, shrunk on small windows to keep an 8 pixel margin on each side.
        setPanel(Math.min(width - 16, 326), Math.min(height - 16, 214));
        // The label depends on finished; succeed calls rebuildWidgets, which reruns init, so the
        // button switches from leave to close.
        addRenderableWidget(new BotcButton(width / 2 - 60,
                panelY + panelH - 26, 120, 20,
                Component.translatable(finished
                        ? "bloodtower.screen.close" : "bloodtower.task.leave"),
                b -> onClose()));
    }

    /**
     * The play area sits between the header text and the progress bar, which is drawn 44 pixels
     * above the panel bottom.
     */
    private int areaTop() { return contentTop() + 18; }

    private int areaBottom() { return panelY + panelH - 52; }

    @Override
    public void onClose() {
        // Any close before success, by button or key, tells the server the task was not done.
        if (!finished) {
            // fleeing a task counts as not having done it
            PacketDistributor.sendToServer(new TaskDonePayload(pos, false));
        }
        super.onClose();
    }

    /**
     * Reports success once; the finished flag then stops all further input and the failure report
     * in onClose.
     */
    private void succeed() {
        finished = true;
        finishedAt = ticks;
        PacketDistributor.sendToServer(new TaskDonePayload(pos, true));
        rebuildWidgets();
    }

    /**
     * A hit adds a step and plays a high note; a miss removes one (never below 0), plays a low
     * note and flashes red. With task.steps 5, a hit at 4 reaches 5 and calls succeed.
     */
    private void step(boolean good) {
        if (good) {
            steps++;
            goodFlash = 6;
            play(1.4f);
            if (steps >= task.steps) succeed();
        } else {
            steps = Math.max(0, steps - 1);
            errorFlash = 8;
            play(0.6f);
        }
    }

    private void play(float pitch) {
        // Guards against a missing client or player so sound never throws.
        if (minecraft != null && minecraft.player != null) {
            minecraft.player.playSound(SoundEvents.NOTE_BLOCK_HAT.value(), 0.5f, pitch);
        }
    }

    @Override
    public void tick() {
        ticks++;
        if (errorFlash > 0) errorFlash--;
        if (goodFlash > 0) goodFlash--;

        // After success the screen stays 31 ticks showing the star, then closes through
        // super.onClose, skipping this class's failure report.
        if (finished) {
            if (ticks - finishedAt > 30) super.onClose();
            return;
        }

        switch (task) {
            // Kept within 0 to 360 so angleGap and drawing work on a normal heading.
            case CLOCK -> handAngle = (handAngle + handSpeed) % 360f;

            case LANTERN -> {
                // A wick stays lit for 22 ticks, then all go dark for 14 to 37 ticks, then a
                // random wick lights, possibly the same one again.
                if (--wickTimer <= 0) {
                    if (litWick >= 0) {
                        // a lit wick goes out before the next one lights
                        litWick = -1;
                        wickTimer = 14 + random.nextInt(24);
                    } else {
                        litWick = random.nextInt(4);
                        wickTimer = 22;
                    }
                }
            }

            case BOILER -> {
                // Pressure drains 0.85 per tick while each pump adds 7.5, so roughly one pump
                // every nine ticks holds the level steady.
                pressure = Math.max(0f, pressure - 0.85f);
                if (pressure >= OVERHEAT) {
                    heldTicks = Math.max(0, heldTicks - 2);
                    // Flashes red every sixth tick while overheated.
                    if (ticks % 6 == 0) errorFlash = 4;
                } else if (pressure >= BAND_LOW && pressure <= BAND_HIGH) {
                    heldTicks++;
                    if (heldTicks >= BOILER_HOLD) {
                        steps = task.steps;
                        succeed();
                    }
                }
                // visual progress from held time
                steps = Math.min(task.steps, heldTicks * task.steps / BOILER_HOLD);
            }

            case DISHES -> {
                if (--plateTimer <= 0) {
                    // A timeout is a miss, and the plate changes just as it would after a click.
                    step(false); // too slow - and the plate changes anyway
                    newPlate();
                }
            }

            default -> {
            }
        }
    }

    private void newPlate() {
        plateShape = random.nextInt(SHAPES.length);
        // newPlate runs after step, so the timer uses the updated progress: 70 ticks at 0 steps,
        // 55 at 5, and a floor of 34 from 12 steps on.
        plateTimer = Math.max(34, 70 - steps * 3);
    }

    /** Shortest angle between two headings, 0..180. */
    private static float angleGap(float a, float b) {
        // For headings 350 and 10, d is 340, so the result is 20.
        float d = Math.abs(a - b) % 360f;
        return d > 180f ? 360f - d : d;
    }

    private void clockStrike() {
        if (angleGap(handAngle, targetAngle) <= CLOCK_WINDOW) {
            step(true);
            // The new target lands 80 to 279 degrees ahead, so its window never overlaps the one
            // just hit.
            targetAngle = (targetAngle + 80f + random.nextInt(200)) % 360f;
            handSpeed += 0.32f; // each hit speeds the hand up
        } else {
            step(false);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Widgets such as the close button get the click first.
        if (super.mouseClicked(mouseX, mouseY, button)) return true;
        // Only the left button plays; other buttons and clicks after success are not consumed.
        if (finished || button != 0) return false;

        int mx = (int) mouseX;
        int my = (int) mouseY;
        switch (task) {
            case CLOCK -> {
                int r = clockRadius();
                int cx = width / 2;
                int cy = (areaTop() + areaBottom()) / 2;
                // Squared-distance test against a circle 6 pixels wider than the dial; a click
                // outside it falls through and returns false.
                if ((mx - cx) * (mx - cx) + (my - cy) * (my - cy) <= (r + 6) * (r + 6)) {
                    clockStrike();
                    return true;
                }
            }

            case LANTERN -> {
                for (int i = 0; i < 4; i++) {
                    int[] b = wickBox(i);
                    if (inRect(mx, my, b)) {
                        // Clicking a dark wick or the wrong one costs a step.
                        if (i == litWick) {
                            step(true);
                            litWick = -1;
                            // A pinched wick leaves all dark for 16 to 41 ticks before the next
                            // lights.
                            wickTimer = 16 + random.nextInt(26);
                        } else {
                            step(false);
                        }
                        return true;
                    }
                }
            }

            case LEDGER -> {
                for (int i = 0; i < ledger.size(); i++) {
                    int[] b = ledgerBox(i);
                    // Ticked entries ignore clicks, so a click on one neither helps nor hurts.
                    if (ledgerDone[i] || !inRect(mx, my, b)) continue;
                    if (ledger.get(i) == lowestRemaining()) {
                        ledgerDone[i] = true;
                        step(true);
                    } else {
                        step(false); // out of order
                    }
                    return true;
                }
            }

            case BOILER -> {
                if (inRect(mx, my, pumpBox())) {
                    pump();
                    return true;
                }
            }

            case DISHES -> {
                for (int i = 0; i < SHAPES.length; i++) {
                    if (inRect(mx, my, shelfBox(i))) {
                        // Right or wrong, every shelf click brings a new plate with a fresh timer.
                        step(i == plateShape);
                        newPlate();
                        return true;
                    }
                }
            }

            default -> {
            }
        }
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Space strikes the clock or pumps the boiler; for other tasks, and after success, the key
        // goes to the base screen.
        if (!finished && keyCode == GLFW.GLFW_KEY_SPACE) {
            if (task == HarpyTask.CLOCK) {
                clockStrike();
                return true;
            }
            if (task == HarpyTask.BOILER) {
                pump();
                return true;
            }
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    private void pump() {
        // Capped at 110, the top of the gauge scale; the pitch rises from 0.9 at zero to 1.45 at
        // the cap.
        pressure = Math.min(110f, pressure + 7.5f);
        play(0.9f + pressure / 200f);
    }

    private int lowestRemaining() {
        // Stays Integer.MAX_VALUE when every entry is ticked, so no entry can match it.
        int lowest = Integer.MAX_VALUE;
        for (int i = 0; i < ledger.size(); i++) {
            if (!ledgerDone[i]) lowest = Math.min(lowest, ledger.get(i));
        }
        return lowest;
    }

    private static boolean inRect(int mx, int my, int[] b) {
        // b is {x, y, width, height}; the right and bottom edges are exclusive.
        return mx >= b[0] && mx < b[0] + b[2] && my >= b[1] && my < b[1] + b[3];
    }

    private int clockRadius() {
        // At most 48, otherwise half the play area height minus 2, so the dial fits small panels.
        return Math.min(48, (areaBottom() - areaTop()) / 2 - 2);
    }

    private int[] wickBox(int i) {
        int w = 58;
        int h = Math.min(74, areaBottom() - areaTop());
        // Four 58-pixel boxes with three 6-pixel gaps make 250 pixels, so box 0 starts 125 pixels
        // left of centre.
        int total = w * 4 + 18;
        int x = width / 2 - total / 2 + i * (w + 6);
        return new int[] {x, (areaTop() + areaBottom()) / 2 - h / 2, w, h};
    }

    private int[] ledgerBox(int i) {
        // two columns of four
        int w = 128;
        // i / 4 picks the column and i % 4 the row: entries 0 to 3 go left starting at centre
        // minus 132, and 4 to 7 go right starting at centre plus 4.
        int x = width / 2 - w - 4 + (i / 4) * (w + 8);
        int y = areaTop() + (i % 4) * 24;
        return new int[] {x, y, w, 21};
    }

    private int[] pumpBox() {
        // Sits right of centre at the bottom of the play area, clear of the gauge drawn on the
        // left.
        return new int[] {width / 2 + 16, areaBottom() - 34, 104, 30};
    }

    private int[] shelfBox(int i) {
        int w = 76;
        // Three 76-pixel shelves with two 8-pixel gaps make 244 pixels, centred on the screen.
        int total = w * 3 + 16;
        int x = width / 2 - total / 2 + i * (w + 8);
        return new int[] {x, areaBottom() - 30, w, 28};
    }

    @Override
    protected void renderContent(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int cx = width / 2;

        // Shows the task's instructions until success, then the finished message in cyan.
        g.drawCenteredString(font,
                Component.translatable(finished ? "bloodtower.task.finished"
                        : "bloodtower.task." + task.id + ".how"),
                cx, contentTop(), finished ? 0xFF64C7DE : 0xFF9C9080);

        if (!finished) {
            switch (task) {
                case CLOCK -> drawClock(g, partialTick);
                case LANTERN -> drawLantern(g, mouseX, mouseY);
                case LEDGER -> drawLedger(g, mouseX, mouseY);
                case BOILER -> drawBoiler(g, mouseX, mouseY);
                case DISHES -> drawDishes(g, mouseX, mouseY);
                default -> {
                }
            }
        } else {
            BotcTheme.drawTitle(g, font, Component.literal("✦"),
                    cx, (areaTop() + areaBottom()) / 2 - 8, panelW, 0xFFCFA968);
        }

        // progress bar, always visible
        int barY = panelY + panelH - 44;
        // The bar turns red while errorFlash runs, otherwise it uses the task accent.
        BotcTheme.timerBar(g, panelX + 30, barY, panelW - 60, steps, task.steps,
                errorFlash > 0 ? 0xFFE05A5A : accent);
        g.drawCenteredString(font,
                Component.translatable("bloodtower.task.progress", steps, task.steps),
                cx, barY + 8, errorFlash > 0 ? 0xFFE05A5A : 0xFFEADFC8);
    }

    // --- CLOCK ---

    private void drawClock(GuiGraphics g, float partialTick) {
        int cx = width / 2;
        int cy = (areaTop() + areaBottom()) / 2;
        int r = clockRadius();

        BotcTheme.fillCircle(g, cx, cy, r, 0xFF060309);
        BotcTheme.fillCircle(g, cx, cy, r - 1, 0xFF8F7440);
        BotcTheme.fillCircle(g, cx, cy, r - 3, 0xFF14101B);

        // the favor window, fanned bright
        for (float a = targetAngle - CLOCK_WINDOW; a <= targetAngle + CLOCK_WINDOW; a += 1.5f) {
            // Subtracting 90 puts heading 0 at the top, and since screen y grows downward, rising
            // angles turn clockwise.
            double rad = Math.toRadians(a - 90);
            int x1 = cx + (int) (Math.cos(rad) * (r - 14));
            int y1 = cy + (int) (Math.sin(rad) * (r - 14));
            int x2 = cx + (int) (Math.cos(rad) * (r - 4));
            int y2 = cy + (int) (Math.sin(rad) * (r - 4));
            drawLine(g, x1, y1, x2, y2, BotcTheme.withAlpha(0xFFCFA968, 176));
        }

        // tick marks
        for (int i = 0; i < 12; i++) {
            double rad = Math.toRadians(i * 30 - 90);
            int x = cx + (int) (Math.cos(rad) * (r - 9));
            int y = cy + (int) (Math.sin(rad) * (r - 9));
            g.fill(x, y, x + 1, y + 1, 0xFF9C9080);
        }

        // the hand
        float shown = (handAngle + handSpeed * partialTick) % 360f;
        double rad = Math.toRadians(shown - 90);
        int hx = cx + (int) (Math.cos(rad) * (r - 8));
        int hy = cy + (int) (Math.sin(rad) * (r - 8));
        // The hand turns gold while its shown position is inside the window.
        int handColor = angleGap(shown, targetAngle) <= CLOCK_WINDOW ? 0xFFCFA968 : 0xFFEADFC8;
        drawLine(g, cx, cy, hx, hy, handColor);
        BotcTheme.diamond(g, cx, cy, 3, 0xFFCFA968);
        BotcTheme.diamond(g, hx, hy, 2, handColor);
    }

    private static void drawLine(GuiGraphics g, int x1, int y1, int x2, int y2, int color) {
        // integer Bresenham
        int dx = Math.abs(x2 - x1);
        int dy = -Math.abs(y2 - y1);
        int sx = x1 < x2 ? 1 : -1;
        int sy = y1 < y2 ? 1 : -1;
        int err = dx + dy;
        int x = x1;
        int y = y1;
        // Caps the walk at 512 pixels; longer lines stop at that point.
        for (int guard = 0; guard < 512; guard++) {
            g.fill(x, y, x + 1, y + 1, color);
            if (x == x2 && y == y2) break;
            int e2 = err * 2;
            if (e2 >= dy) { err += dy; x += sx; }
            if (e2 <= dx) { err += dx; y += sy; }
        }
    }

    // --- LANTERN ---

    private void drawLantern(GuiGraphics g, int mouseX, int mouseY) {
        for (int i = 0; i < 4; i++) {
            int[] b = wickBox(i);
            boolean lit = i == litWick;
            boolean hover = inRect(mouseX, mouseY, b);
            g.fill(b[0], b[1], b[0] + b[2], b[1] + b[3],
                    lit ? 0xFF3A2A10 : 0xFF14101B);
            BotcTheme.outline(g, b[0], b[1], b[2], b[3],
                    lit ? 0xFFCFA968 : hover ? 0xFF8F7440 : 0xFF060309);
            // the wick, and the light if it's lit
            int gx = b[0] + b[2] / 2;
            int gy = b[1] + b[3] / 2;
            if (lit) {
                BotcTheme.fillCircle(g, gx, gy, 15, 0x66E0B050);
                BotcTheme.fillCircle(g, gx, gy, 9, 0xFFF0C878);
                BotcTheme.fillCircle(g, gx, gy, 4, 0xFFFFF4D0);
            } else {
                BotcTheme.fillCircle(g, gx, gy, 9, 0xFF241C2C);
                BotcTheme.fillCircle(g, gx, gy, 6, 0xFF16111F);
            }
            // Draws the wick stem from 10 pixels below the box top to 8 pixels above the centre.
            g.fill(gx, b[1] + 10, gx + 1, gy - 8, 0xFF9C9080);
        }
    }

    // --- LEDGER ---

    private void drawLedger(GuiGraphics g, int mouseX, int mouseY) {
        int next = lowestRemaining();
        for (int i = 0; i < ledger.size(); i++) {
            int[] b = ledgerBox(i);
            boolean done = ledgerDone[i];
            boolean hover = !done && inRect(mouseX, mouseY, b);
            g.fill(b[0], b[1], b[0] + b[2], b[1] + b[3],
                    done ? 0xFF16121A : hover ? 0xFF2A2140 : 0xFF1D1728);
            BotcTheme.outline(g, b[0], b[1], b[2], b[3],
                    done ? 0xFF060309 : hover ? accent : 0xFF8F7440);

            String number = String.valueOf(ledger.get(i));
            g.drawString(font, "✒", b[0] + 7, b[1] + 7,
                    done ? 0xFF4A4448 : 0xFF8F7440, false);
            g.drawString(font,
                    Component.translatable("bloodtower.task.ledger.entry", number),
                    b[0] + 20, b[1] + 7,
                    done ? 0xFF4A4448 : 0xFFEADFC8, false);
            if (done) {
                g.drawString(font, "✔", b[0] + b[2] - 14, b[1] + 7, 0xFF64C7DE, false);
            } else if (ledger.get(i) == next) {
                g.drawString(font, "·", b[0] + b[2] - 12, b[1] + 7, 0xFF9C9080, false);
            }
        }
    }

    // --- BOILER ---

    private void drawBoiler(GuiGraphics g, int mouseX, int mouseY) {
        int gx = width / 2 - 96;
        int gy = areaTop() + 2;
        int gw = 46;
        int gh = areaBottom() - areaTop() - 6;

        BotcTheme.outline(g, gx - 1, gy - 1, gw + 2, gh + 2, 0xFF8F7440);
        g.fill(gx, gy, gx + gw, gy + gh, 0xFF120E18);

        // the safe band
        int bandLow = gy + (int) (gh * (1f - BAND_HIGH / 110f));
        int bandHigh = gy + (int) (gh * (1f - BAND_LOW / 110f));
        g.fill(gx, bandLow, gx + gw, bandHigh, 0x3364C7DE);
        g.fill(gx, bandLow, gx + gw, bandLow + 1, 0xFF64C7DE);
        g.fill(gx, bandHigh, gx + gw, bandHigh + 1, 0xFF64C7DE);
        // the danger zone at the top
        int dangerTop = gy + (int) (gh * (1f - OVERHEAT / 110f));
        g.fill(gx, gy, gx + gw, dangerTop, 0x33E05A5A);

        // the gauge
        int level = gy + gh - (int) (gh * Math.min(1f, pressure / 110f));
        // Red when overheated, cyan inside the band, dull gold otherwise, matching the rules in
        // tick.
        int color = pressure >= OVERHEAT ? 0xFFE05A5A
                : pressure >= BAND_LOW && pressure <= BAND_HIGH ? 0xFF64C7DE : 0xFF8F7440;
        g.fill(gx + 2, level, gx + gw - 2, gy + gh, BotcTheme.withAlpha(color, 204));
        // the needle
        g.fill(gx - 3, level - 1, gx + gw + 3, level + 1, 0xFFEADFC8);

        // the held meter, beside the gauge
        int hx = gx + gw + 14;
        BotcTheme.outline(g, hx, gy, 14, gh, 0xFF8F7440);
        // Fills from the bottom in proportion to heldTicks out of 100, full at the moment of
        // success.
        int held = (int) (gh * (heldTicks / (float) BOILER_HOLD));
        g.fill(hx + 2, gy + gh - held, hx + 12, gy + gh,
                BotcTheme.withAlpha(0xFF64C7DE, 204));

        int[] pump = pumpBox();
        boolean hover = inRect(mouseX, mouseY, pump);
        g.fill(pump[0], pump[1], pump[0] + pump[2], pump[1] + pump[3],
                hover ? 0xFF3A1A1E : 0xFF241218);
        BotcTheme.outline(g, pump[0], pump[1], pump[2], pump[3],
                hover ? 0xFFC0393F : 0xFF8F7440);
        g.drawCenteredString(font, Component.translatable("bloodtower.task.boiler.pump"),
                pump[0] + pump[2] / 2, pump[1] + 11, 0xFFEADFC8);
    }

    // --- DISHES ---

    private void drawDishes(GuiGraphics g, int mouseX, int mouseY) {
        int cx = width / 2;
        int plateY = areaTop() + 20;
        BotcTheme.fillCircle(g, cx, plateY, 18, 0xFF060309);
        BotcTheme.fillCircle(g, cx, plateY, 17, 0xFFD8CFC0);
        BotcTheme.fillCircle(g, cx, plateY, 12, 0xFFEFE7DA);
        g.drawCenteredString(font, SHAPES[plateShape], cx + 1, plateY - 4, 0xFF241C2C);

        // the time left for this plate
        int barW = 90;
        // Countdown measured against the first plate's 70 ticks, red under 20 ticks.
        BotcTheme.timerBar(g, cx - barW / 2, plateY + 24, barW, plateTimer, 70,
                plateTimer < 20 ? 0xFFE05A5A : accent);

        for (int i = 0; i < SHAPES.length; i++) {
            int[] b = shelfBox(i);
            boolean hover = inRect(mouseX, mouseY, b);
            boolean match = i == plateShape;
            g.fill(b[0], b[1], b[0] + b[2], b[1] + b[3],
                    hover ? 0xFF1E2C30 : 0xFF16121C);
            BotcTheme.outline(g, b[0], b[1], b[2], b[3],
                    hover ? accent : 0xFF8F7440);
            // Hovering the matching shelf turns its symbol cyan; other shelves stay pale.
            g.drawCenteredString(font, SHAPES[i], b[0] + b[2] / 2, b[1] + 10,
                    hover && match ? 0xFF64C7DE : 0xFFEADFC8);
        }
    }
}
