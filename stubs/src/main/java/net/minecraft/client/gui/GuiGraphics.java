// Stand-in for Minecraft 1.21.1 (drawing on screen: records what is drawn so it can be printed): only the members the mods call.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphics {
    private final int width, height;
    private final List<Op> ops = new ArrayList<>();

    /** Internal: one drawing, a fill (text null) or a text, with its box and colour. */
    public record Op(int x, int y, int w, int h, int color, String text) {
        @Override
        public String toString() {
            return text == null ? "fill " + x + "," + y + " " + w + "x" + h + String.format(" #%08X", color)
                    : "\"" + text + "\" at " + x + "," + y;
        }
    }

    /** Internal: a canvas of the window's size. */
    public GuiGraphics(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Internal: everything drawn so far, in order. */
    public List<Op> ops() {
        return ops;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        ops.add(new Op(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1), color, null));
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        ops.add(new Op(x, y, font.width(text), 9, color, text));
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.getString(), x, y, color, shadow);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text.getString(), x, y, color, true);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color) {
        return drawString(font, text.text(), x, y, color, true);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    public void drawCenteredString(Font font, FormattedCharSequence text, int x, int y, int color) {
        drawCenteredString(font, text.text(), x, y, color);
    }

    public void renderTooltip(Font font, Component text, int x, int y) {
        renderComponentTooltip(font, List.of(text), x, y);
    }

    public void renderComponentTooltip(Font font, List<Component> lines, int x, int y) {
        // Drawn right of and above the mouse, as Minecraft places tooltips.
        for (int i = 0; i < lines.size(); i++) {
            drawString(font, "(tooltip) " + lines.get(i).getString(), x + 12, y - 12 + i * 10, 0xFFFFFFFF, true);
        }
    }
}
