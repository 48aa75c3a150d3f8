/*
 * Shows the grimoire from a GrimoirePayload: each entry sits on an ellipse at an angle taken from
 * its seat number, with a token whose letter and colour come from the role looked up by its real
 * role id, plus name, role name and status glyphs around it. renderContent and renderOverlay
 * compute the same centre, radii and angles, so the hover test in renderOverlay lands on the drawn
 * tokens. update swaps the payload without rebuilding widgets. A prompt id set through
 * setAckPrompt is answered to the server when the screen closes, either by the close button or by
 * onClose.
 */
package com.belrovio.bloodtower.client.screen;

import com.belrovio.bloodtower.client.ClientGameState;
import com.belrovio.bloodtower.client.theme.BotcButton;
import com.belrovio.bloodtower.client.theme.BotcScreen;
import com.belrovio.bloodtower.client.theme.BotcTheme;
import com.belrovio.bloodtower.net.GrimoirePayload;
import com.belrovio.bloodtower.net.PromptResponsePayload;
import com.belrovio.bloodtower.role.Role;
import com.belrovio.bloodtower.role.Roles;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The grimoire. Players are laid out in a circle; each token shows the initial of the
 * real role in its team colour, with status marks beneath. In read-only mode the screen
 * shows a spy caption instead of the normal accent.
 */
public class GrimoireScreen extends BotcScreen {

    /**
     * Read on every frame by renderContent, renderOverlay and isReadOnly, so a payload passed to
     * update shows on the next frame; the accent colour is still the one chosen from the first
     * payload's readOnly flag.
     */
    private GrimoirePayload payload;
    /** Prompt to acknowledge when the screen closes; -1 for none. */
    private int ackPromptId = -1;

    public GrimoireScreen(GrimoirePayload payload) {
        // The read-only flag picks one of two accent colours here, and the close button and centre
        // mark reuse that accent.
        super(Component.translatable("bloodtower.screen.grimoire"),
            payload.readOnly() ? 0xFF8D6FC0 : 0xFFCFA968);
        this.payload = payload;
    }

    public boolean isReadOnly() {
        return payload.readOnly();
    }

    /**
     * Any id other than -1 makes closeAndAck notify ClientGameState and send an empty response for
     * that id.
     */
    public void setAckPrompt(int promptId) {
        this.ackPromptId = promptId;
    }

    public int ackPromptId() {
        return ackPromptId;
    }

    public void update(GrimoirePayload payload) {
        this.payload = payload;
    }

    @Override
    protected void init() {
        // The panel is the screen size less 16 wide and 12 high, and the close button is 120 px
        // wide, centred, 26 px above the panel's bottom edge.
        setPanel(width - 16, height - 12);
        addRenderableWidget(new BotcButton(width / 2 - 60, panelY + panelH - 26, 120, 20,
            Component.translatable("bloodtower.screen.close"), b -> closeAndAck(), accent));
    }

    /**
     * Both the close button and onClose come here. Local state is told the prompt closed before
     * the reply goes out, and an empty list is sent as the answer, so the reply only acknowledges
     * the prompt and carries no choices.
     */
    private void closeAndAck() {
        if (ackPromptId != -1) {
            ClientGameState.onPromptClosed(ackPromptId);
            PacketDistributor.sendToServer(new PromptResponsePayload(ackPromptId, List.of()));
        }
        minecraft.setScreen(null);
    }

    @Override
    protected void renderContent(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (payload.readOnly()) {
            graphics.drawCenteredString(font, Component.translatable("bloodtower.screen.grimoire.spy"),
                width / 2, panelY + 22, 0xFF9C9080);
        }
        // With no entries only the spy caption is drawn; returning also keeps angleOf from
        // dividing by zero.
        int count = payload.entries().size();
        if (count == 0) {
            return;
        }
        int cx = width / 2;
        // The ellipse is centred horizontally and shifted down for the title and caption; rx
        // leaves 66 px at each side so the labels drawn at rx + 34 stay inside the panel. Example:
        // panelW 400, panelH 300 gives rx 134, ry 102, cy = panelY + 141.
        int cy = panelY + 24 + (panelH - 66) / 2;
        int rx = panelW / 2 - 66;
        int ry = (panelH - 96) / 2;

        // The seating circle, dotted.
        for (int i = 0; i < 72; i++) {
            // 72 dots, one every 5 degrees, traced on the same ellipse as the tokens.
            double a = 2 * Math.PI * i / 72.0;
            int px = cx + (int) (Math.cos(a) * rx);
            int py = cy + (int) (Math.sin(a) * ry);
            graphics.fill(px, py, px + 1, py + 1, 0x33CFA968);
        }
        // Centre mark.
        BotcTheme.diamond(graphics, cx, cy, 3, BotcTheme.withAlpha(accent, 0x60));

        for (GrimoirePayload.Entry entry : payload.entries()) {
            // Seat 0 sits at the top, and because screen y grows downward the seats run clockwise;
            // with four players seat 1 is at angle 0, on the right.
            double angle = angleOf(entry.seat(), count);
            int tx = cx + (int) (Math.cos(angle) * rx);
            int ty = cy + (int) (Math.sin(angle) * ry);

            Role real = Roles.byId(entry.realRoleId());
            // An unknown role id shows "?" and is coloured as not evil.
            boolean evilReal = real != null && real.type().isEvil();
            String initial = real == null ? "?"
                : real.displayName().getString().substring(0, 1).toUpperCase(Locale.ROOT);

            // The token shows the real role's initial in its team colour.
            BotcTheme.token(graphics, font, tx, ty, 10, BotcTheme.teamColor(evilReal),
                initial, !entry.alive());

            // Name, then the real role, just outside the ring.
            int nx = cx + (int) (Math.cos(angle) * (rx + 34));
            // Labels sit on a larger ellipse, 34 px wider and 18 px taller, so they clear the
            // token; the name is drawn 4 px above that point and the role 6 px below.
            int ny = cy + (int) (Math.sin(angle) * (ry + 18));
            graphics.drawCenteredString(font, Component.literal(entry.name()), nx, ny - 4,
                entry.alive() ? 0xFFEADFC8 : 0xFF7B736A);
            Component roleName = real == null ? Component.literal("?") : real.displayName().copy();
            // The role name keeps its team colour but is faded from alpha 0xD0 to 0x70 for dead
            // players.
            graphics.drawCenteredString(font, roleName, nx, ny + 6,
                BotcTheme.withAlpha(BotcTheme.teamColor(evilReal), entry.alive() ? 0xD0 : 0x70));

            // Tiny status marks under the token.
            StringBuilder marks = new StringBuilder();
            if (entry.poisoned()) marks.append("☣");
            if (entry.protectedByMonk()) marks.append("⛨");
            if (entry.redHerring()) marks.append("✦");
            // A used ghost vote is marked only for dead players; living entries never show this
            // glyph.
            if (!entry.alive() && entry.ghostVoteUsed()) marks.append("✘");
            if (marks.length() > 0) {
                graphics.drawCenteredString(font, marks.toString(), tx, ty + 12, 0xFFCFA968);
            }
        }

        graphics.drawCenteredString(font,
            Component.translatable("bloodtower.screen.grimoire.legend"),
            width / 2, panelY + panelH - 38, 0xFF9C9080);
    }

    @Override
    protected void renderOverlay(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Hovering a token shows a tooltip with the player's details.
        int count = payload.entries().size();
        if (count == 0) {
            return;
        }
        int cx = width / 2;
        // These four values must stay equal to those in renderContent, or tooltips appear away
        // from the tokens.
        int cy = panelY + 24 + (panelH - 66) / 2;
        int rx = panelW / 2 - 66;
        int ry = (panelH - 96) / 2;
        for (GrimoirePayload.Entry entry : payload.entries()) {
            double angle = angleOf(entry.seat(), count);
            int tx = cx + (int) (Math.cos(angle) * rx);
            int ty = cy + (int) (Math.sin(angle) * ry);
            // A token is hit when the mouse is within 11 px of its centre on both axes, a square
            // just larger than the radius-10 token. The first matching entry in list order wins,
            // and returning right away keeps it to a single tooltip.
            if (Math.abs(mouseX - tx) <= 11 && Math.abs(mouseY - ty) <= 11) {
                graphics.renderComponentTooltip(font, tooltipFor(entry), mouseX, mouseY);
                return;
            }
        }
    }

    /**
     * Tooltip lines are built in a fixed order: name (with a skull if dead), real role in team
     * colour, the believed role when it differs, poison, protection, red herring, butler master,
     * then ghost-vote status for the dead.
     */
    private List<Component> tooltipFor(GrimoirePayload.Entry entry) {
        Role real = Roles.byId(entry.realRoleId());
        boolean evilReal = real != null && real.type().isEvil();
        List<Component> lines = new ArrayList<>();
        MutableComponent name = Component.literal(entry.name()).withStyle(ChatFormatting.BOLD);
        if (!entry.alive()) {
            name.append(Component.literal(" ☠").withStyle(ChatFormatting.DARK_RED));
        }
        lines.add(name);
        lines.add((real == null ? Component.literal("?") : real.displayName().copy())
            .withStyle(s -> s.withColor(BotcTheme.teamColor(evilReal))));
        // The believed-role line appears only when the two ids differ, so players who know their
        // true role get no extra line.
        if (!entry.realRoleId().equals(entry.believedRoleId())) {
            Role believed = Roles.byId(entry.believedRoleId());
            lines.add(Component.translatable("bloodtower.screen.grimoire.believes",
                (believed == null ? Component.literal("?") : believed.displayName()))
                .withStyle(ChatFormatting.GRAY));
        }
        if (entry.poisoned()) {
            lines.add(Component.literal("☣ ").append(Component.translatable("bloodtower.status.poisoned"))
                .withStyle(ChatFormatting.GREEN));
        }
        if (entry.protectedByMonk()) {
            lines.add(Component.literal("⛨ ").append(Component.translatable("bloodtower.status.protected"))
                .withStyle(ChatFormatting.YELLOW));
        }
        if (entry.redHerring()) {
            lines.add(Component.literal("✦ ").append(Component.translatable("bloodtower.status.red_herring"))
                .withStyle(ChatFormatting.LIGHT_PURPLE));
        }
        entry.butlerMasterName().ifPresent(master -> lines.add(
            Component.translatable("bloodtower.screen.grimoire.master", master)
                .withStyle(ChatFormatting.GOLD)));
        if (!entry.alive()) {
            lines.add((entry.ghostVoteUsed()
                ? Component.translatable("bloodtower.screen.grimoire.ghost_used")
                : Component.translatable("bloodtower.status.ghost_available"))
                .withStyle(ChatFormatting.DARK_GRAY));
        }
        return lines;
    }

    /**
     * The angle is measured from straight up, -π/2, and grows by 2π/count per seat; for example,
     * seat 2 of 8 gives -π/2 + π/2 = 0, the rightmost point.
     */
    private double angleOf(int seat, int count) {
        return -Math.PI / 2 + 2 * Math.PI * seat / count;
    }

    @Override
    public void onClose() {
        // Escape and other close requests also go through closeAndAck, so the pending prompt is
        // acknowledged however the screen is left.
        closeAndAck();
    }
}
