/*
 * Draws the Harpy-mode HUD from ClientGameState.harpy: a top-left role card, and a nerve meter
 * above the hotbar while alive. Nothing is drawn without a payload, when the payload reports no
 * game, when the role index is negative, or when the GUI is hidden. weaponLine decides whether the
 * card has a third line, and a dead player sees a centred death notice in place of the meter.
 */
package com.belrovio.bloodtower.client.hud;

import com.belrovio.bloodtower.client.ClientGameState;
import com.belrovio.bloodtower.client.theme.BotcTheme;
import com.belrovio.bloodtower.harpy.HarpyPlayer;
import com.belrovio.bloodtower.net.HarpySyncPayload;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.network.chat.Component;

/**
 * Harpy-mode role card (top-left) plus the nerve meter above the hotbar.
 */
public final class HarpyHud implements LayeredDraw.Layer {

    @Override public void render(GuiGraphics g, DeltaTracker delta) {
        HarpySyncPayload s = ClientGameState.harpy;
        Minecraft mc = Minecraft.getInstance();
        if (s == null || !s.exists() || s.yourRole() < 0 || mc.options.hideGui) return;
        Font font = mc.font;
        // Clamps the role index to the last enum constant; negative indices were already rejected
        // above.
        HarpyPlayer.Role role = HarpyPlayer.Role.values()[Math.min(s.yourRole(),
                HarpyPlayer.Role.values().length - 1)];
        int color = switch (role) {
            case KILLER -> 0xFFC0393F;
            case VIGILANTE -> 0xFFCFA968;
            case INNOCENT -> 0xFF64C7DE;
        };

        Component line1 = Component.translatable("bloodtower.harpy.role." + role.id());
        Component line2 = Component.translatable("bloodtower.harpy.hud.alive",
                s.aliveInnocents(), s.totalPlayers());
        Component line3 = weaponLine(role, s);

        int pad = 8;
        int textW = Math.max(font.width(line1), Math.max(font.width(line2),
                line3 == null ? 0 : font.width(line3)));
        int w = 26 + textW + pad;
        // Two text lines need 30 px; the optional weapon line at y+26 raises it to 41.
        int h = line3 == null ? 30 : 41;
        int x = 3, y = 3;
        g.fill(x, y, x + w, y + h, 0xB0120A16);
        BotcTheme.outline(g, x, y, w, h, 0xFF8F7440);
        // The token letter is the first character of the role's enum name; a dead player's token
        // gets the dead flag.
        BotcTheme.token(g, font, x + 13, y + h / 2, 9, color, role.name().substring(0, 1), !s.alive());

        int tx = x + 26;
        g.drawString(font, line1, tx, y + 4, BotcTheme.withAlpha(color, 0xFF));
        g.drawString(font, line2, tx, y + 15, 0xFF9C9080);
        if (line3 != null) g.drawString(font, line3, tx, y + 26, 0xFFCFA968);

        renderNerve(g, font, s);
        // renderNerve returns early for the dead, so this notice, 32 px above the bottom, takes
        // the meter's place.
        if (!s.alive()) {
            Component dead = Component.translatable("bloodtower.harpy.hud.dead");
            g.drawCenteredString(font, dead, g.guiWidth() / 2, g.guiHeight() - 32, 0xFFC0393F);
        }
    }

    /** The nerve meter: parchment above 40, red at 40 or below. */
    private void renderNerve(GuiGraphics g, Font font, HarpySyncPayload s) {
        if (!s.alive()) return;
        int barW = 120;
        int x = g.guiWidth() / 2 - barW / 2, y = g.guiHeight() - 52;
        // Fill is barW*mood/100 clamped to 0..120 px; mood 55 gives 6600/100 = 66 px, and mood 150
        // caps at 120.
        int fill = Math.max(0, Math.min(barW, barW * s.mood() / 100));
        // Bar, fill and label share one colour, switching at the 40 threshold, so mood 40 itself
        // is drawn in the low colour.
        int color = s.mood() > 40 ? 0xFFCFA968 : 0xFFC0393F;
        g.fill(x - 1, y - 1, x + barW + 1, y + 6, 0xB0120A16);
        g.fill(x, y, x + fill, y + 5, BotcTheme.withAlpha(color, 0xFF));
        BotcTheme.outline(g, x - 1, y - 1, barW + 2, 7, 0xFF8F7440);
        // While working, the label replaces the numeric nerve value, though the bar still shows
        // mood.
        Component label = s.working()
                ? Component.translatable("bloodtower.harpy.hud.working")
                : Component.translatable("bloodtower.harpy.hud.nerve", s.mood());
        g.drawCenteredString(font, label, g.guiWidth() / 2, y - 11, BotcTheme.withAlpha(color, 0xFF));
    }

    private Component weaponLine(HarpyPlayer.Role role, HarpySyncPayload s) {
        return switch (role) {
            case KILLER -> Component.translatable(s.bladeReady()
                    ? "bloodtower.harpy.hud.blade_ready" : "bloodtower.harpy.hud.blade_sheathed");
            case VIGILANTE -> Component.translatable(s.bulletSpent()
                    ? "bloodtower.harpy.hud.no_bullet" : "bloodtower.harpy.hud.bullet");
            // Innocents who own nothing get null here, which drops the third line and shrinks the
            // card.
            case INNOCENT -> s.ownedIds().isEmpty() ? null
                    : Component.translatable("bloodtower.harpy.hud.gadgets", s.ownedIds().size());
        };
    }
}
