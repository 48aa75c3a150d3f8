/*
 * Draws the main game's HUD layer each frame from the snapshot in ClientGameState.state, and keeps
 * no fields of its own. It draws nothing while there is no payload, the game is inactive, the GUI
 * is hidden or the phase is LOBBY. Otherwise render draws a centred phase banner, with an
 * on-the-block readout under it when present, then the top-left role chip, then a bottom-right
 * nominate hint when the payload allows nominating.
 */
package com.belrovio.bloodtower.client.hud;

import com.belrovio.bloodtower.client.BloodTowerKeybinds;
import com.belrovio.bloodtower.client.ClientGameState;
import com.belrovio.bloodtower.client.theme.BotcTheme;
import com.belrovio.bloodtower.game.GamePhase;
import com.belrovio.bloodtower.net.GameStateSyncPayload;
import com.belrovio.bloodtower.role.Role;
import com.belrovio.bloodtower.role.Roles;

import java.util.Locale;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * The in-game HUD. Stateless renderer over {@link ClientGameState}.
 *
 * Layout:
 *   - top banner: day · phase · clock
 *   - left chip: your role token + name + alive count
 *   - on-the-block readout while someone is on the block
 *   - nominate key hint while nominating is possible
 */
public final class GameHud implements LayeredDraw.Layer {

    @Override public void render(GuiGraphics g, DeltaTracker delta) {
        GameStateSyncPayload s = ClientGameState.state;
        Minecraft mc = Minecraft.getInstance();
        if (s == null || !s.gameActive() || mc.options.hideGui) return;
        Font font = mc.font;
        int w = g.guiWidth();
        // Clamps the synced ordinal to the last GamePhase, so an ordinal past the end (say 99)
        // renders as the final phase instead of throwing.
        GamePhase phase = GamePhase.values()[Math.min(s.phaseOrdinal(), GamePhase.values().length - 1)];
        if (phase == GamePhase.LOBBY) return;

        renderPhaseBanner(g, font, s, phase, w);
        renderRoleChip(g, font, s);

        if (s.canNominateNow()) {
            Component hint = Component.translatable("bloodtower.hud.nominate_hint",
                    BloodTowerKeybinds.NOMINATE.getTranslatedKeyMessage());
            int hw = font.width(hint);
            // Right-aligned 10 px from the screen's right edge and 16 px above the bottom; the box
            // pads 4 px on each side and spans 14 px tall (hy-3 to hy+11), matching the outline's
            // height.
            int hx = w - hw - 10, hy = g.guiHeight() - 16;
            g.fill(hx - 4, hy - 3, hx + hw + 4, hy + 11, 0xA0120A16);
            BotcTheme.outline(g, hx - 4, hy - 3, hw + 8, 14, 0xFF8F7440);
            g.drawString(font, hint, hx, hy, 0xFFCFA968);
        }
    }

    private void renderPhaseBanner(GuiGraphics g, Font font, GameStateSyncPayload s, GamePhase phase, int w) {
        // The glyph comes from an explicit phase list, while the accent colour below comes from
        // phase.isNight(), so the two are chosen independently.
        String glyph = switch (phase) {
            case NIGHT, FIRST_NIGHT, DUSK -> "☾";
            case NOMINATIONS -> "⚖";
            default -> "☀";
        };
        int accent = phase.isNight() ? 0xFF8D6FC0
                : phase == GamePhase.NOMINATIONS ? 0xFFC0393F : 0xFFCFA968;

        // "Day 2 · Discussion · 4:32"
        MutableComponent line = Component.literal(glyph + " ")
                .append(Component.translatable("bloodtower.hud.day", s.dayNumber()))
                .append(Component.literal(" · "))
                .append(Component.translatable("bloodtower.phase." + phase.name().toLowerCase(Locale.ROOT)));
        // The clock is appended only while ticks remain and converts at 20 ticks per second; for
        // example, 5440 ticks gives 272 s, which prints as " · 4:32" (272/60 = 4, 272%60 = 32).
        if (s.remainingTicks() > 0) {
            int sec = s.remainingTicks() / 20;
            line.append(Component.literal(String.format(" · %d:%02d", sec / 60, sec % 60)));
        }
        int tw = font.width(line);
        // Centres the banner text with integer division; the background then extends 8 px either
        // side of it.
        int x = (w - tw) / 2;
        g.fill(x - 8, 3, x + tw + 8, 17, 0xB0120A16);
        BotcTheme.outline(g, x - 8, 3, tw + 16, 14, 0xFF8F7440);
        // A 1 px strip in the accent colour is drawn over the top edge of the banner after the
        // outline, so it stays visible.
        g.fill(x - 8, 3, x + tw + 8, 4, BotcTheme.withAlpha(accent, 0xFF));
        g.drawString(font, line, x, 6, BotcTheme.withAlpha(accent, 0xFF));

        // On-the-block readout.
        s.onBlockName().ifPresent(name -> {
            // Shown only while the payload names someone on the block, placed from y 20 to 32 so
            // it sits just under the banner, which ends at y 17.
            Component block = Component.literal("⚖ ")
                    .append(Component.translatable("bloodtower.hud.on_block", name, s.onBlockVotes()));
            int bw = font.width(block);
            int bx = (w - bw) / 2;
            g.fill(bx - 6, 20, bx + bw + 6, 32, 0xB01A0A0C);
            BotcTheme.outline(g, bx - 6, 20, bw + 12, 12, 0xFF7E1D22);
            g.drawString(font, block, bx, 22, 0xFFC0393F);
        });
    }

    /**
     * Draws the top-left chip: a token at left and two or three text lines at right, sized to the
     * widest line.
     */
    private void renderRoleChip(GuiGraphics g, Font font, GameStateSyncPayload s) {
        int x = 3, y = 3;
        // Role identity line + team-tinted token.
        Component name;
        int tokenColor;
        String initial;
        if (s.youAreStoryteller()) {
            name = Component.translatable("bloodtower.hud.storyteller");
            tokenColor = 0xFF8D6FC0;
            initial = "✒";
        } else {
            Role role = ClientGameState.myRoleId == null ? null
                    : Roles.byId(ClientGameState.myRoleId);
            // If a non-storyteller has no role id yet, or the id resolves to no role, the whole
            // chip is skipped for this frame.
            if (role == null) return; // no known role yet
            tokenColor = BotcTheme.teamColor(role.type().isEvil());
            // The token letter is the first character of the role's display name, upper-cased.
            initial = role.displayName().getString().substring(0, 1).toUpperCase(Locale.ROOT);
            name = role.displayName().copy();
        }
        // Counts entries flagged alive against the full player list, so the readout shows alive
        // over total.
        long alive = s.players().stream().filter(GameStateSyncPayload.PlayerSummary::alive).count();
        Component sub = Component.translatable("bloodtower.hud.alive", alive, s.players().size());

        // The storyteller is never drawn as dead; a dead player's third line says whether they
        // still hold a ghost vote.
        boolean dead = !s.youAreStoryteller() && !s.youAlive();
        Component deadLine = Component.literal("☠ ").append(Component.translatable(
                s.youHaveGhostVote() ? "bloodtower.hud.dead.ghost_vote" : "bloodtower.hud.dead"));

        // Width is the widest of the name, sub-line and (only when dead) death line; 26 px is
        // reserved for the token column plus 8 px right padding.
        int textW = Math.max(font.width(name), Math.max(font.width(sub),
                dead ? font.width(deadLine) : 0));
        // 30 px fits two lines at y+4 and y+15; dead adds a third row at y+26, giving 40.
        int h = dead ? 40 : 30;

        g.fill(x, y, x + 26 + textW + 8, y + h, 0xB0120A16);
        BotcTheme.outline(g, x, y, 26 + textW + 8, h, 0xFF8F7440);
        // The token is centred in the 26 px column (x+13) and vertically in the chip, and the dead
        // flag is passed through to it.
        BotcTheme.token(g, font, x + 13, y + h / 2, 9, tokenColor, initial, dead);

        int tx = x + 26;
        g.drawString(font, name, tx, y + 4, BotcTheme.withAlpha(tokenColor, 0xFF));
        g.drawString(font, sub, tx, y + 15, 0xFF9C9080);
        if (dead) {
            g.drawString(font, deadLine, tx, y + 26,
                    s.youHaveGhostVote() ? 0xFFCFA968 : 0xFFC0393F);
        }
    }
}
