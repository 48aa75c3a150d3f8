package com.belrovio.bloodtower.client.theme;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * The shared look of the screens and the HUD: colours and small shapes drawn with plain fills.
 */
public final class BotcTheme {

    private BotcTheme() {}

    /** Good team (townsfolk, outsiders): the pale blue. */
    public static final int GOOD = 0xFF64C7DE;
    /** Evil team (minions, demons): the blood red. */
    public static final int EVIL = 0xFFC0393F;
    /** Panel and chip background. */
    public static final int PANEL = 0xF0120A16;
    /** The darkest ink, used for tracks and token faces. */
    public static final int INK = 0xFF060309;
    /** Brass edge of panels and buttons. */
    public static final int BRASS = 0xFF8F7440;
    /** Body text and muted text. */
    public static final int PARCHMENT = 0xFFEADFC8;
    public static final int MUTED = 0xFF9C9080;

    /** Replaces the alpha byte: withAlpha(0xFFCFA968, 0x60) gives 0x60CFA968. */
    public static int withAlpha(int argb, int alpha) {
        return (alpha & 0xFF) << 24 | (argb & 0xFFFFFF);
    }

    public static int teamColor(boolean evil) {
        return evil ? EVIL : GOOD;
    }

    /** A one-pixel frame around the box, inside its bounds. */
    public static void outline(GuiGraphics g, int x, int y, int w, int h, int color) {
        g.fill(x, y, x + w, y + 1, color);
        g.fill(x, y + h - 1, x + w, y + h, color);
        g.fill(x, y + 1, x + 1, y + h - 1, color);
        g.fill(x + w - 1, y + 1, x + w, y + h - 1, color);
    }

    /** A horizontal rule from x1 to x2 with a small diamond at its middle. */
    public static void divider(GuiGraphics g, int x1, int x2, int y, int color) {
        g.fill(x1, y, x2, y + 1, withAlpha(color, 0x80));
        diamond(g, (x1 + x2) / 2, y, 2, color);
    }

    /** A filled diamond, r pixels from its centre to each tip. */
    public static void diamond(GuiGraphics g, int cx, int cy, int r, int color) {
        for (int dy = -r; dy <= r; dy++) {
            int half = r - Math.abs(dy);
            g.fill(cx - half, cy + dy, cx + half + 1, cy + dy + 1, color);
        }
    }

    /** A filled disc of radius r, one fill per row; nothing for a negative radius. */
    public static void fillCircle(GuiGraphics g, int cx, int cy, int r, int color) {
        for (int dy = -r; dy <= r; dy++) {
            int half = (int) Math.sqrt((double) r * r - dy * dy);
            g.fill(cx - half, cy + dy, cx + half + 1, cy + dy + 1, color);
        }
    }

    /** A centred title with a diamond on each side when there is room for them. */
    public static void drawTitle(GuiGraphics g, Font font, Component title, int cx, int y, int maxWidth,
            int color) {
        int w = font.width(title);
        g.drawCenteredString(font, title, cx, y, color);
        if (w + 24 <= maxWidth) {
            diamond(g, cx - w / 2 - 8, y + 4, 2, color);
            diamond(g, cx + w / 2 + 8, y + 4, 2, color);
        }
    }

    /**
     * A round token: a ring in the colour around a dark face with the initial on it. A dead
     * player's token is dimmed and struck through.
     */
    public static void token(GuiGraphics g, Font font, int cx, int cy, int r, int color, String initial,
            boolean dead) {
        int ring = dead ? withAlpha(color, 0x70) : color;
        fillCircle(g, cx, cy, r, ring);
        fillCircle(g, cx, cy, r - 2, INK);
        g.drawCenteredString(font, initial, cx, cy - 4, ring);
        if (dead) {
            g.fill(cx - r, cy, cx + r + 1, cy + 1, EVIL);
        }
    }

    /** A 3-pixel bar filled by value out of max (clamped); an empty track for max <= 0. */
    public static void timerBar(GuiGraphics g, int x, int y, int w, int value, int max, int color) {
        g.fill(x, y, x + w, y + 3, INK);
        int filled = max <= 0 ? 0 : Math.max(0, Math.min(w, (int) ((long) w * value / max)));
        g.fill(x, y, x + filled, y + 3, color);
    }
}
