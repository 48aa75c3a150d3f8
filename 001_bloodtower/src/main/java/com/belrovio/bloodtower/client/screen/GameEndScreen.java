/*
 * Shows the end-of-game result from one GameEndPayload: the winning side, the reason, and every
 * player with their role and whether they survived. Each cast entry is placed in the good or the
 * evil column by looking up its role id, and init and renderContent use the same isEvil test, so
 * the panel height always matches the longer column as drawn. Close clears the screen and returns
 * to the game.
 */
package com.belrovio.bloodtower.client.screen;

import com.belrovio.bloodtower.client.theme.BotcButton;
import com.belrovio.bloodtower.client.theme.BotcScreen;
import com.belrovio.bloodtower.client.theme.BotcTheme;
import com.belrovio.bloodtower.net.GameEndPayload;
import com.belrovio.bloodtower.role.Role;
import com.belrovio.bloodtower.role.Roles;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * The end-of-game epilogue: who won, why, and the full cast — who was still standing, and what
 * each player had really been.
 */
public class GameEndScreen extends BotcScreen {

    private final GameEndPayload payload;

    public GameEndScreen(GameEndPayload payload) {
        // The accent follows the winner and colours the title, the divider and the Close button.
        super(Component.translatable("bloodtower.screen.epilogue"),
                payload.goodWins() ? 0xFF64C7DE : 0xFFC0393F);
        this.payload = payload;
    }

    @Override
    protected void init() {
        // Two team columns of cast lines -- size the panel to the taller column so the last
        // name is never clipped.
        int rows = Math.max(
                (int) payload.cast().stream().filter(c -> !isEvil(c)).count(),
                (int) payload.cast().stream().filter(this::isEvil).count());
        // Example: 5 good and 3 evil give 5 rows, so the height is 118 + 60 + 34 = 212.
        setPanel(380, 118 + rows * 12 + 34); // header + reason/rule + cast rows + footer
        addRenderableWidget(new BotcButton(width / 2 - 60, panelY + panelH - 26, 120, 20,
                Component.translatable("bloodtower.screen.close"), b -> minecraft.setScreen(null),
                accent));
    }

    private boolean isEvil(GameEndPayload.CastEntry entry) {
        // A role id that Roles does not know yields false, which places the player in the good
        // column.
        Role role = Roles.byId(entry.roleId());
        return role != null && role.type().isEvil();
    }

    @Override
    protected void renderContent(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int cx = width / 2;
        int y = contentTop() + 6;
        BotcTheme.drawTitle(graphics, font, Component.translatable(payload.goodWins()
                        ? "bloodtower.title.good_wins" : "bloodtower.title.evil_wins"),
                cx, y, panelW - 40, accent);
        y += 24;
        graphics.drawCenteredString(font, Component.translatable(payload.reasonKey()),
                cx, y, 0xFF9C9080);
        y += 13;
        BotcTheme.divider(graphics, panelX + 26, panelX + panelW - 26, y, accent);
        y += 10;

        // The column centres sit at one quarter and three quarters of the panel width.
        int leftX = panelX + panelW / 4;      // good team
        int rightX = panelX + 3 * panelW / 4; // evil team
        graphics.drawCenteredString(font,
                Component.literal("☀ ").append(Component.translatable("bloodtower.end.team_good")),
                leftX, y, 0xFF64C7DE);
        graphics.drawCenteredString(font,
                Component.literal("☠ ").append(Component.translatable("bloodtower.end.team_evil")),
                rightX, y, 0xFFE05A5A);
        y += 14;

        // Separate cursors let each column grow by 12 px only for its own entries while keeping
        // payload order.
        int leftY = y, rightY = y;
        for (GameEndPayload.CastEntry entry : payload.cast()) {
            boolean evil = isEvil(entry);
            int colX = evil ? rightX : leftX;
            int rowY = evil ? rightY : leftY;
            // The -1 base colour is opaque white; the component's own styles set the real colours.
            graphics.drawCenteredString(font, castLine(entry, evil), colX, rowY, -1);
            if (evil) {
                rightY += 12;
            } else {
                leftY += 12;
            }
        }
    }

    /**
     * Builds "name ☠ — Role", with the skull and grey only for the dead, and "?" when the role id
     * is unknown.
     */
    private Component castLine(GameEndPayload.CastEntry entry, boolean evil) {
        Role role = Roles.byId(entry.roleId());
        MutableComponent line = Component.literal(entry.name())
                // living names bright, the dead greyed out
                .withStyle(s -> s.withColor(entry.alive()
                        ? 0xFFEADFC8 : 0xFF7B736A));
        if (!entry.alive()) {
            line.append(Component.literal(" ☠").withStyle(s -> s.withColor(0xFF6B2A2A)));
        }
        // withAlpha 0xFF forces the team colour fully opaque.
        line.append(Component.literal(" — ").withStyle(s -> s.withColor(0xFF554E58)))
                .append((role == null ? Component.literal("?") : role.displayName().copy())
                        .withStyle(s -> s.withColor(BotcTheme.withAlpha(BotcTheme.teamColor(evil), 0xFF))));
        return line;
    }
}
