/*
 * Shows the local player's role, looked up from a role id, with its token, name, team, description
 * and a hint naming the key bound to reopen it. The accent colour follows the role's team, or a
 * gold fallback when no role matches the id, and in that case only a question mark is drawn. The
 * second button opens ScriptScreen with this screen as its parent, so closing the script returns
 * here.
 */
package com.belrovio.bloodtower.client.screen;

import com.belrovio.bloodtower.client.BloodTowerKeybinds;
import com.belrovio.bloodtower.client.theme.BotcButton;
import com.belrovio.bloodtower.client.theme.BotcScreen;
import com.belrovio.bloodtower.client.theme.BotcTheme;
import com.belrovio.bloodtower.role.Role;
import com.belrovio.bloodtower.role.Roles;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

import org.jetbrains.annotations.Nullable;

/**
 * Shows the player's role: token, name, team and description, with a hint for
 * the key that opens this screen again.
 */
public class RoleRevealScreen extends BotcScreen {
    @Nullable
    private final Role role;

    public RoleRevealScreen(String roleId) {
        super(Component.translatable("bloodtower.screen.role_title"), colorFor(Roles.byId(roleId)));
        // Treated as possibly null when the id matches no role; colorFor and renderContent both
        // check for that.
        this.role = Roles.byId(roleId);
    }

    private static int colorFor(@Nullable Role role) {
        if (role == null) {
            return 0xFFCFA968;
        }
        return BotcTheme.teamColor(role.type().isEvil());
    }

    @Override
    protected void init() {
        setPanel(280, 214);
        // Buttons sit 30 pixels above the panel bottom and each takes half the panel less 22, so a
        // 280-wide panel gives 118-pixel buttons.
        int by = panelY + panelH - 30;
        addRenderableWidget(new BotcButton(panelX + 16, by, panelW / 2 - 22, 20,
                Component.translatable("bloodtower.screen.close"), b -> minecraft.setScreen(null)));
        addRenderableWidget(new BotcButton(panelX + panelW / 2 + 6, by, panelW / 2 - 22, 20,
                Component.translatable("bloodtower.screen.all_roles"),
                b -> minecraft.setScreen(new ScriptScreen(this)), accent));
    }

    @Override
    protected void renderContent(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (role == null) {
            graphics.drawCenteredString(font, "?", width / 2, height / 2, 0xFFEADFC8);
            return;
        }
        int cx = width / 2;
        int y = contentTop() + 4;
        // The token shows the first character of the display name, upper-cased with the root
        // locale so the result does not depend on the player's language.
        String initial = role.displayName().getString().substring(0, 1).toUpperCase(Locale.ROOT);
        BotcTheme.token(graphics, font, cx, y + 16, 16, accent, initial, false);
        y += 40;
        BotcTheme.drawTitle(graphics, font, role.displayName(), cx, y, panelW - 40, accent);
        y += 20;
        // The team key is built from the lower-cased enum name, so a MINION type gives
        // bloodtower.team.minion.
        graphics.drawCenteredString(font,
                Component.translatable("bloodtower.team." + role.type().name().toLowerCase(Locale.ROOT)),
                cx, y, 0xFF9C9080);
        y += 13;
        BotcTheme.divider(graphics, panelX + 30, panelX + panelW - 30, y, accent);
        y += 9;
        for (FormattedCharSequence line : font.split(FormattedText.of(role.description().getString()), panelW - 44)) {
            graphics.drawCenteredString(font, line, cx, y, 0xFFEADFC8);
            y += 11;
        }
        // The hint sits 44 pixels above the panel bottom, just above the button row.
        graphics.drawCenteredString(font, Component.translatable("bloodtower.screen.role_hint",
                BloodTowerKeybinds.OPEN_ROLE.getTranslatedKeyMessage()),
                cx, panelY + panelH - 44, 0xFF9C9080);
    }
}
