/*
 * Turns the client's journal entries into wrapped text lines when the screen is built, then draws
 * a window of them that the mouse wheel moves. init rebuilds the lines, the window size and the
 * scroll offset together. mouseScrolled keeps the offset within range, and renderContent draws the
 * lines from the offset down, 10 pixels apart.
 */
package com.belrovio.bloodtower.client.screen;

import com.belrovio.bloodtower.client.ClientGameState;
import com.belrovio.bloodtower.client.theme.BotcButton;
import com.belrovio.bloodtower.client.theme.BotcScreen;
import com.belrovio.bloodtower.net.PromptPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

/**
 * The private game log — BOTC-themed. Shows the {@link PromptPayload} entries held in {@link ClientGameState#journal},
 * numbered, wrapped to the panel and scrollable with the mouse wheel.
 */
public class JournalScreen extends BotcScreen {

    private final List<FormattedCharSequence> lines = new ArrayList<>();
    private int scroll = 0;
    private int visibleLines = 1;

    public JournalScreen() {
        super(Component.translatable("bloodtower.screen.journal"), 0xFF8D6FC0);
    }

    @Override
    protected void init() {
        setPanel(Math.min(width - 16, 360), Math.min(height - 16, 240));
        // Cleared first because init runs again on every rebuild, and old lines would otherwise
        // stay.
        lines.clear();
        int innerW = panelW - 36;
        int n = 1;
        for (PromptPayload e : ClientGameState.journal) {
            String heading = n + ". " + e.title().getString();
            lines.addAll(font.split(FormattedText.of(heading), innerW));
            lines.addAll(font.split(FormattedText.of("   " + e.body().getString()), innerW));
            lines.add(FormattedCharSequence.EMPTY);
            n++;
        }
        // 26 is left for the footer and 44 for the header and margins, at 10 pixels a line; a
        // panelH of 240 gives (240 - 70) / 10 = 17 lines, and the result is never below 1.
        visibleLines = Math.max(1, (panelH - 26 - 44) / 10);
        scroll = Math.max(0, lines.size() - visibleLines); // open at the newest entries
        int footerY = panelY + panelH - 26;
        addRenderableWidget(new BotcButton(width / 2 - 60, footerY, 120, 20, Component.translatable("bloodtower.screen.close"),
                b -> minecraft.setScreen(null)));
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        int maxScroll = Math.max(0, lines.size() - visibleLines);
        // Each wheel step moves three lines, whatever its size; a positive deltaY lowers scroll
        // toward older entries.
        scroll = Math.max(0, Math.min(maxScroll, scroll - (int) Math.signum(deltaY) * 3));
        return true;
    }

    @Override
    protected void renderContent(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int y = contentTop();
        if (lines.isEmpty()) {
            g.drawCenteredString(font, Component.translatable("bloodtower.journal.empty"), width / 2, y + 20, 0xFF9C9080);
            return;
        }
        int end = Math.min(lines.size(), scroll + visibleLines);
        for (int i = scroll; i < end; i++) {
            g.drawString(font, lines.get(i), panelX + 18, y, 0xFFEADFC8);
            y += 10;
        }
        // The hint is drawn only when the lines overflow the window.
        if (lines.size() > visibleLines) {
            g.drawCenteredString(font, Component.translatable("bloodtower.journal.scroll"), width / 2, panelY + panelH - 38, 0xFF9C9080);
        }
    }
}
