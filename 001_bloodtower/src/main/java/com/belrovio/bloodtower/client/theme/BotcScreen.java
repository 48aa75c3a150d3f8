package com.belrovio.bloodtower.client.theme;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Base of every Blood Tower screen: a centred panel edged in the accent colour, with the title in
 * a band at its top. Subclasses size the panel in init and draw below {@link #contentTop()}.
 */
public abstract class BotcScreen extends Screen {
    /** Height of the title band at the top of the panel. */
    private static final int TITLE_BAND = 26;

    protected final int accent;
    protected int panelX, panelY, panelW, panelH;

    protected BotcScreen(Component title, int accent) {
        super(title);
        this.accent = accent;
    }

    /** Sizes the panel, never larger than the window, and centres it. */
    protected void setPanel(int w, int h) {
        panelW = Math.min(w, width);
        panelH = Math.min(h, height);
        panelX = (width - panelW) / 2;
        panelY = (height - panelH) / 2;
    }

    /** The first y below the title band. */
    protected int contentTop() {
        return panelY + TITLE_BAND;
    }

    protected abstract void renderContent(GuiGraphics g, int mouseX, int mouseY, float partialTick);

    /** Drawn after the widgets, so tooltips sit above the buttons. */
    protected void renderOverlay(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The background pass draws the panel and the content; the widgets come after it.
        super.render(g, mouseX, mouseY, partialTick);
        renderOverlay(g, mouseX, mouseY, partialTick);
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fill(panelX, panelY, panelX + panelW, panelY + panelH, BotcTheme.PANEL);
        BotcTheme.outline(g, panelX, panelY, panelW, panelH, accent);
        BotcTheme.drawTitle(g, font, title, width / 2, panelY + 9, panelW - 24, accent);
        BotcTheme.divider(g, panelX + 12, panelX + panelW - 12, panelY + 21, accent);
        renderContent(g, mouseX, mouseY, partialTick);
    }
}
