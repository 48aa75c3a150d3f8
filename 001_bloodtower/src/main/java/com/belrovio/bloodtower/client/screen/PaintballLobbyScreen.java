/*
 * Draws the paintball match lobby from the PaintballSyncPayload in ClientGameState.paintball and
 * sends PaintballActionPayload messages with a string action and an empty argument. init has three
 * outcomes: no snapshot sends "open" and builds nothing; no match builds Create and Close; a match
 * builds join or leave, shop, start, cancel and Close. The phase is synced as an int, compared
 * against PaintballPhase ordinals. renderContent lists up to four players and an overflow count,
 * then the phase line and, once running, the red and blue cell counts. refresh re-runs init after
 * a new sync.
 */
package com.belrovio.bloodtower.client.screen;

import com.belrovio.bloodtower.client.ClientGameState;
import com.belrovio.bloodtower.client.theme.BotcButton;
import com.belrovio.bloodtower.client.theme.BotcScreen;
import com.belrovio.bloodtower.client.theme.BotcTheme;
import com.belrovio.bloodtower.net.PaintballActionPayload;
import com.belrovio.bloodtower.net.PaintballSyncPayload;
import com.belrovio.bloodtower.paintball.PaintballPhase;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The PAINTBALL lobby — a {@link BotcScreen} on the paintball accent. Create the match,
 * join or leave it, open the shop; the host starts or cancels it. Shows the roster, the
 * current phase and, once running, the territory count.
 */
public class PaintballLobbyScreen extends BotcScreen {

    /** Paintball accent. */
    private static final int ACCENT = 0xFF4FA8D8;

    /** Height of the roster block above the buttons. */
    private static final int ROSTER_H = 84;
    /**
     * Shared by setPanel and the footer position, which sits 26 px above the panel bottom.
     */
    private static final int PANEL_H = 224;

    public PaintballLobbyScreen() {
        super(Component.translatable("bloodtower.paintball.screen.lobby"), ACCENT);
    }

    private PaintballSyncPayload s() {
        return ClientGameState.paintball;
    }

    @Override
    protected void init() {
        setPanel(320, PANEL_H);
        PaintballSyncPayload st = s();
        if (st == null) {
            // Returns before addFooter, so there is not even a Close button until a later rebuild
            // runs with a snapshot.
            send("open", "");
            return;
        }
        int col1 = panelX + 18;
        int colW = panelW / 2 - 26;
        int col2 = panelX + panelW / 2 + 8;
        // Buttons start 8 px below the roster block that renderContent measures from contentTop()
        // + 14.
        int y = contentTop() + 14 + ROSTER_H + 8;

        if (!st.exists()) {
            addRenderableWidget(new BotcButton(width / 2 - 80, y, 160, 22,
                    Component.translatable("bloodtower.paintball.btn.create"),
                    b -> send("create", ""), accent));
            addFooter();
            return;
        }
        // The sync sends the phase as an ordinal, so this comparison depends on the order of the
        // PaintballPhase constants.
        boolean inLobby = st.phase() == PaintballPhase.LOBBY.ordinal();

        // Row 1: join / leave ↔ shop.
        if (st.youAreIn()) {
            addRenderableWidget(new BotcButton(col1, y, colW, 20,
                    Component.translatable("bloodtower.hunt.btn.leave"), b -> send("leave", "")));
        } else {
            BotcButton join = new BotcButton(col1, y, colW, 20,
                    Component.translatable("bloodtower.hunt.btn.join"),
                    b -> send("join", ""), 0xFF64C7DE);
            // Joining is only allowed during the lobby phase, while Leave is always offered to
            // players already in the match.
            join.active = inLobby;
            addRenderableWidget(join);
        }
        BotcButton shop = new BotcButton(col2, y, colW, 20,
                Component.translatable("bloodtower.hunt.btn.shop"),
                b -> minecraft.setScreen(new PaintballShopScreen()), 0xFFCFA968);
        shop.active = st.youAreIn();
        addRenderableWidget(shop);
        y += 26;

        // Row 2: host controls.
        BotcButton start = new BotcButton(col1, y, colW, 22,
                Component.translatable("bloodtower.hunt.btn.start"),
                b -> send("start", ""), ACCENT);
        // Start needs the host and the lobby phase. Cancel, below, only needs the host, so a
        // running match can be cancelled.
        start.active = st.youAreHost() && inLobby;
        addRenderableWidget(start);
        BotcButton cancel = new BotcButton(col2, y, colW, 22,
                Component.translatable("bloodtower.hunt.btn.cancel"), b -> send("cancel", ""));
        cancel.active = st.youAreHost();
        addRenderableWidget(cancel);
        addFooter();
    }

    private void addFooter() {
        int footerY = panelY + panelH - 26;
        addRenderableWidget(new BotcButton(width / 2 - 60, footerY, 120, 20,
                Component.translatable("bloodtower.screen.close"), b -> minecraft.setScreen(null)));
    }

    private static void send(String action, String arg) {
        PacketDistributor.sendToServer(new PaintballActionPayload(action, arg));
    }

    /** Rebuilds the widgets from the latest synced state. */
    public void refresh() {
        rebuildWidgets();
    }

    @Override
    protected void renderContent(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        PaintballSyncPayload st = s();
        int cx = width / 2;
        int y = contentTop();
        if (st == null) {
            g.drawCenteredString(font, Component.translatable("bloodtower.lobby.loading"),
                    cx, y + 20, 0xFF9C9080);
            return;
        }
        g.drawCenteredString(font, Component.translatable("bloodtower.paintball.screen.lobby.tagline"),
                cx, y, 0xFF9C9080);
        y += 14;
        if (!st.exists()) {
            g.drawCenteredString(font, Component.translatable("bloodtower.paintball.no_match"),
                    cx, y + 16, 0xFFEADFC8);
            return;
        }

        g.drawCenteredString(font,
                Component.translatable("bloodtower.hunt.roster", st.players().size()),
                cx, y, 0xFFEADFC8);
        y += 12;
        BotcTheme.divider(g, panelX + 24, panelX + panelW - 24, y, accent);
        y += 6;
        // Up to four players, coloured by team; offline ones marked with ×. The overflow line
        // then ends above the phase line.
        int shown = Math.min(4, st.players().size());
        for (int i = 0; i < shown; i++) {
            PaintballSyncPayload.Row r = st.players().get(i);
            // Team 0 is drawn red; any other team value is drawn cyan.
            int color = r.team() == 0 ? 0xFFE05A5A : 0xFF64C7DE;
            String prefix = r.online() ? "✦" : "×";
            g.drawCenteredString(font, Component.literal(prefix + " " + r.name()),
                    cx, y + i * 11, color);
        }
        if (st.players().size() > shown) {
            g.drawCenteredString(font,
                    Component.translatable("bloodtower.hunt.roster_more", st.players().size() - shown),
                    cx, y + shown * 11, 0xFF9C9080);
        }

        // Phase line above the buttons.
        int phaseY = contentTop() + 14 + ROSTER_H - 10;
        PaintballPhase[] phases = PaintballPhase.values();
        // An ordinal outside the enum falls back to LOBBY rather than throwing.
        PaintballPhase ph = st.phase() >= 0 && st.phase() < phases.length
                ? phases[st.phase()] : PaintballPhase.LOBBY;
        // The phase name is lowercased to build its translation key. Ticks become seconds at 20
        // per second, so 600 ticks show as 30.
        Component line = ph == PaintballPhase.LOBBY
                ? Component.translatable("bloodtower.hunt.phase.lobby")
                : Component.translatable("bloodtower.hunt.phase.running",
                        Component.translatable("bloodtower.paintball.phase." + ph.name().toLowerCase()),
                        st.ticksLeft() / 20);
        g.drawCenteredString(font, line, cx, phaseY, 0xFF8D6FC0);
        // Territory counts only show outside the lobby phase, on the line under the phase text.
        if (ph != PaintballPhase.LOBBY) {
            g.drawCenteredString(font, Component.translatable("bloodtower.paintball.territory_short",
                    st.redCells(), st.blueCells()), cx, phaseY + 10, 0xFFEADFC8);
        }
    }
}
