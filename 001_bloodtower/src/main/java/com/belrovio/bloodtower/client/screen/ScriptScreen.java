/*
 * Lists the script's roles in four columns, Townsfolk, Outsider, Minion and Demon, coloured by
 * team, with a tooltip for the role under the mouse. init sizes the panel from the Townsfolk
 * count, picks a row height and records each role's position as an Entry. renderContent and
 * renderOverlay draw and hit-test from that same list through isOver. Conclave roles are included
 * when the synced lobby enables them. Closing returns to the parent screen, or to no screen when
 * the parent is null.
 */
package com.belrovio.bloodtower.client.screen;

import com.belrovio.bloodtower.client.ClientGameState;
import com.belrovio.bloodtower.client.theme.BotcButton;
import com.belrovio.bloodtower.client.theme.BotcScreen;
import com.belrovio.bloodtower.client.theme.BotcTheme;
import com.belrovio.bloodtower.game.setup.RoleDistributor;
import com.belrovio.bloodtower.role.Role;
import com.belrovio.bloodtower.role.RoleType;
import com.belrovio.bloodtower.role.Roles;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * Lists the script's roles in one column per role type, coloured by team.
 * Hovering a role shows its description in a tooltip.
 */
public class ScriptScreen extends BotcScreen {
    @Nullable
    private final Screen parent;
    /**
     * Row positions built in init; the list is cleared there so a re-init does not duplicate rows.
     */
    private final List<Entry> entries = new ArrayList<>();
    /**
     * Row height in pixels, also used as the hit-box height in isOver.
     */
    private int rowStep = 11;

    /**
     * One role's row, with its top-left corner and its hoverable width in pixels.
     */
    private record Entry(Role role, int x, int y, int width) {
    }

    public ScriptScreen(@Nullable Screen parent) {
        super(Component.translatable("bloodtower.screen.script"), 0xFFCFA968);
        this.parent = parent;
    }

    /** Whether the synced lobby has conclave enabled; false before any lobby is synced. */
    private static boolean withConclave() {
        return ClientGameState.lobby != null && ClientGameState.lobby.conclave();
    }

    @Override
    protected void init() {
        // Panel height is sized from the Townsfolk column alone, so that column is expected to be
        // the longest.
        int rows = Roles.ofType(RoleType.TOWNSFOLK, withConclave()).size();
        int chrome = 106; // headers, footer and the close button row
        // Roomier rows on taller screens.
        rowStep = height >= 250 ? 12 : 11;
        // Width is capped at 470 and at the screen width less 12; if the panel ends up shorter
        // than asked, the check below shrinks the rows.
        setPanel(Math.min(width - 12, 470), chrome + rows * rowStep);

        // Shrink the rows if the panel could not grow to fit them all.
        int available = panelH - chrome;
        if (available < rows * rowStep) {
            // Rows shrink to fit but never below 9 pixels: 140 available pixels for 13 rows give
            // 10, and 100 give 9.
            rowStep = Math.max(9, available / rows);
        }

        entries.clear();
        RoleType[] columns = {RoleType.TOWNSFOLK, RoleType.OUTSIDER, RoleType.MINION, RoleType.DEMON};
        // Each column gets a quarter of the panel less 24 pixels of margin, so a 470-wide panel
        // gives 111, of which each entry keeps all but 6 as its width.
        int colWidth = (panelW - 24) / columns.length;
        for (int c = 0; c < columns.length; c++) {
            int x = panelX + 12 + c * colWidth;
            // Entries start 16 pixels below the content top, leaving room for the column header.
            int y = contentTop() + 16;
            for (Role role : Roles.ofType(columns[c], withConclave())) {
                entries.add(new Entry(role, x, y, colWidth - 6));
                y += rowStep;
            }
        }
        addRenderableWidget(new BotcButton(width / 2 - 60, panelY + panelH - 26, 120, 20,
                Component.translatable("bloodtower.screen.close"), b -> minecraft.setScreen(parent)));
    }

    @Override
    protected void renderContent(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Same column order and width as in init, so the headers line up over their entries.
        RoleType[] columns = {RoleType.TOWNSFOLK, RoleType.OUTSIDER, RoleType.MINION, RoleType.DEMON};
        int colWidth = (panelW - 24) / columns.length;
        for (int c = 0; c < columns.length; c++) {
            int x = panelX + 12 + c * colWidth;
            int color = BotcTheme.teamColor(columns[c].isEvil());
            graphics.drawString(font, Component.literal("✦ ").withStyle(s -> s.withColor(color))
                    .append(Component.translatable("bloodtower.script.header." + columns[c].name().toLowerCase(Locale.ROOT))
                            .withStyle(ChatFormatting.BOLD)),
                    x, contentTop() + 2, color);
        }
        for (Entry e : entries) {
            boolean hover = isOver(e, mouseX, mouseY);
            int teamColor = BotcTheme.teamColor(e.role.type().isEvil());
            // A 4-by-4 marker left of the name turns gold on hover and otherwise shows the team
            // colour.
            graphics.fill(e.x, e.y + 3, e.x + 4, e.y + 7, hover ? 0xFFCFA968 : teamColor);
            graphics.drawString(font, e.role.displayName(), e.x + 8, e.y + 1,
                    hover ? 0xFFF8ECCF : BotcTheme.withAlpha(teamColor, 0xD8));
        }
        int footerY = panelY + panelH - 44;
        BotcTheme.divider(graphics, panelX + 20, panelX + panelW - 20, footerY, accent);
        Component footer = footerText();
        graphics.drawCenteredString(font, footer, width / 2, footerY + 6, 0xFF9C9080);
    }

    /**
     * Footer line: during a game, the base setup counts for the current player
     * count; otherwise a hint.
     */
    private Component footerText() {
        // Falls back to the hint when no state is synced, no game is running or the player list is
        // empty.
        if (ClientGameState.state == null || !ClientGameState.state.gameActive()
                || ClientGameState.state.players().isEmpty()) {
            return Component.translatable("bloodtower.script.hint");
        }
        int n = ClientGameState.state.players().size();
        try {
            // The first four values are passed, after the player count, to the setup text.
            int[] counts = RoleDistributor.baseCounts(n);
            return Component.translatable("bloodtower.script.setup", n, counts[0], counts[1], counts[2], counts[3]);
        } catch (IllegalArgumentException e) {
            // No setup for this player count: the plain hint stands in.
            return Component.translatable("bloodtower.script.hint");
        }
    }

    @Override
    protected void renderOverlay(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Only the first entry under the mouse gets a tooltip, because the loop returns after
        // drawing it.
        for (Entry e : entries) {
            if (isOver(e, mouseX, mouseY)) {
                int teamColor = BotcTheme.teamColor(e.role.type().isEvil());
                graphics.renderComponentTooltip(font, List.of(
                        e.role.displayName().copy().withStyle(s -> s.withColor(teamColor).withBold(true)),
                        Component.translatable("bloodtower.team." + e.role.type().name().toLowerCase(Locale.ROOT))
                                .withStyle(ChatFormatting.GRAY),
                        Component.empty(),
                        e.role.description().copy().withStyle(ChatFormatting.WHITE)
                ), mouseX, mouseY);
                return;
            }
        }
    }

    /**
     * The hit box spans the entry width and one row step down from its top; it excludes the right
     * and bottom edges so adjacent rows never both match.
     */
    private boolean isOver(Entry e, int mouseX, int mouseY) {
        return mouseX >= e.x && mouseX < e.x + e.width && mouseY >= e.y && mouseY < e.y + rowStep;
    }
}
