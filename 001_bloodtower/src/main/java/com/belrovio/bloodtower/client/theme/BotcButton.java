/*
 * Draws a vanilla Button in the shared theme. Each render fills the face, outlines the edge and
 * centres the label. It picks every colour from the constructor's colour, the selected flag and
 * the widget's active and hover state.
 */
package com.belrovio.bloodtower.client.theme;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * A themed button: a dark face with an edge in its colour. Selected buttons are tinted and
 * ticked; inactive ones are greyed and, like every button, do not press.
 */
public class BotcButton extends Button {
    private final int color;
    private boolean selected;

    public BotcButton(int x, int y, int w, int h, Component message, Button.OnPress onPress) {
        this(x, y, w, h, message, onPress, BotcTheme.BRASS);
    }

    public BotcButton(int x, int y, int w, int h, Component message, Button.OnPress onPress, int color) {
        super(Button.builder(message, onPress).bounds(x, y, w, h));
        this.color = color;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = getX(), y = getY();
        // Only a button that is both selected and active gets the tinted face; BRASS 0xFF8F7440,
        // for example, becomes 0x508F7440. An inactive selected button falls back to PANEL.
        int face = selected && active ? BotcTheme.withAlpha(color, 0x50) : BotcTheme.PANEL;
        // Being inactive overrides everything else. After that, selection or hover/focus gives the
        // full colour; otherwise the edge uses the colour at alpha 0xA0.
        int edge = !active ? BotcTheme.withAlpha(BotcTheme.MUTED, 0x60)
                : selected || isHoveredOrFocused() ? color : BotcTheme.withAlpha(color, 0xA0);
        g.fill(x, y, x + width, y + height, face);
        BotcTheme.outline(g, x, y, width, height, edge);
        Component label = selected ? Component.literal("✔ ").append(getMessage()) : getMessage();
        // (height - 8) / 2 centres an 8-pixel text line, so a 20-high button draws it 6 pixels
        // down.
        g.drawCenteredString(Minecraft.getInstance().font, label, x + width / 2, y + (height - 8) / 2,
                active ? BotcTheme.PARCHMENT : BotcTheme.MUTED);
    }
}
