/*
 * Pages through the harpy-mode rulebook, reading each page's title and body from translation keys
 * under bloodtower.harpy.guide. Two extra pages are appended when the synced harpy state reports
 * role 0. init rebuilds the page list, clamps the page, wraps the body and sets up the buttons;
 * page turns rebuild the widgets so init reruns for the new page.
 */
package com.belrovio.bloodtower.client.screen;

import com.belrovio.bloodtower.client.ClientGameState;
import com.belrovio.bloodtower.client.theme.BotcButton;
import com.belrovio.bloodtower.client.theme.BotcScreen;
import com.belrovio.bloodtower.client.theme.BotcTheme;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/** The rulebook for the harpy mode; the blade pages are added only for role 0. */
public class HarpyGuideScreen extends BotcScreen {

    /**
     * Page names form keys such as bloodtower.harpy.guide.doors.title and
     * bloodtower.harpy.guide.doors.body.
     */
    private static final String[] BASE_PAGES = {"goal", "roles", "nerve", "tasks", "doors", "bodies", "map"};

    private final @Nullable Screen parent;
    private final List<String> pages = new ArrayList<>();
    private int page = 0;
    private List<FormattedCharSequence> body = List.of();

    public HarpyGuideScreen(@Nullable Screen parent) {
        super(Component.translatable("bloodtower.harpy.screen.guide"), 0xFFC0393F);
        this.parent = parent;
    }

    @Override
    protected void init() {
        pages.clear();
        pages.addAll(List.of(BASE_PAGES));
        // With no harpy state synced, or any role other than 0, only the seven base pages are
        // listed.
        if (ClientGameState.harpy != null && ClientGameState.harpy.yourRole() == 0) {
            pages.add("blade");
            pages.add("counter");
        }
        // The page list is rebuilt on each init, so the index is clamped in case the role pages
        // have gone; the seven base pages keep the list from ever being empty.
        page = Math.min(page, pages.size() - 1);

        setPanel(Math.min(width - 16, 380), Math.min(height - 16, 250));
        // The body is wrapped once per init to the panel width less 40, matching the 20 px left
        // text inset; getString flattens it to plain text first.
        body = font.split(FormattedText.of(
            Component.translatable(key(".body")).getString()), panelW - 40);

        int y = panelY + panelH - 28;
        BotcButton previous = new BotcButton(panelX + 18, y, 90, 20,
            Component.translatable("bloodtower.guide.previous"), b -> turn(-1), 0xFF8D6FC0);
        // The Previous and Next buttons are disabled at the two ends of the list.
        previous.active = page > 0;
        addRenderableWidget(previous);

        addRenderableWidget(new BotcButton(width / 2 - 45, y, 90, 20,
            Component.translatable("bloodtower.screen.close"), b -> minecraft.setScreen(parent)));

        BotcButton next = new BotcButton(panelX + panelW - 18 - 90, y, 90, 20,
            Component.translatable("bloodtower.guide.next"), b -> turn(1), accent);
        next.active = page < pages.size() - 1;
        addRenderableWidget(next);
    }

    private String key(String suffix) {
        return "bloodtower.harpy.guide." + pages.get(page) + suffix;
    }

    private void turn(int delta) {
        // Clamping keeps the index in range, so turning past either end does nothing;
        // rebuildWidgets reruns init to re-wrap the body and reset the buttons.
        page = Math.max(0, Math.min(pages.size() - 1, page + delta));
        rebuildWidgets();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_RIGHT) {
            // The arrow keys are consumed even when turn cannot move the page.
            turn(1);
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_LEFT) {
            turn(-1);
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    protected void renderContent(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int cx = width / 2;
        int y = contentTop();
        // The title uses the same red as the accent passed to the constructor.
        graphics.drawCenteredString(font, Component.translatable(key(".title")), cx, y, 0xFFC0393F);
        y += 12;
        BotcTheme.divider(graphics, panelX + 24, panelX + panelW - 24, y, accent);
        y += 8;
        for (FormattedCharSequence line : body) {
            graphics.drawString(font, line, panelX + 20, y, 0xFFEADFC8);
            y += 11;
        }
        // The counter is 1-based, e.g. page index 8 of 9 shows "9 / 9".
        graphics.drawCenteredString(font, Component.literal((page + 1) + " / " + pages.size()),
            cx, panelY + panelH - 40, 0xFF9C9080);
    }

}
