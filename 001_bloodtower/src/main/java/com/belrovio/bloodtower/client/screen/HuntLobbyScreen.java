package com.belrovio.bloodtower.client.screen;

import com.belrovio.bloodtower.client.ClientGameState;
import com.belrovio.bloodtower.client.theme.BotcButton;
import com.belrovio.bloodtower.client.theme.BotcScreen;
import com.belrovio.bloodtower.client.theme.BotcTheme;
import com.belrovio.bloodtower.hunt.HuntPhase;
import com.belrovio.bloodtower.hunt.HuntVariant;
import com.belrovio.bloodtower.net.HuntActionPayload;
import com.belrovio.bloodtower.net.HuntSyncPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The Hunt lobby — BOTC-themed. Shows the roster and phase, then lets the player create / join, set the variant, or
 * (host-only) start / cancel. Built from the client's {@link HuntSyncPayload} snapshot; rebuilt via {@link #refresh()}.
 * Buttons only ever send {@link HuntActionPayload}.
 */
public class HuntLobbyScreen extends BotcScreen {

    public HuntLobbyScreen() {
        super(Component.translatable("bloodtower.hunt.screen.lobby"), 0xFFC0393F);
    }

    private HuntSyncPayload state() { return ClientGameState.hunt; }

    @Override
    protected void init() {
        setPanel(320, 280);
        HuntSyncPayload s = state();
        // With no snapshot yet, the server is asked for one; refresh() rebuilds this screen when
        // it arrives.
        if (s == null) send("open", ""); // ask the server for the snapshot

        int cx = width / 2;
        int col1 = panelX + 18;
        // If panelW is 320, colW is 134, col1 spans panelX+18 to panelX+152 and col2 starts at
        // panelX+168, leaving a 16px gap.
        int colW = panelW / 2 - 26;
        int col2 = panelX + panelW / 2 + 8;
        // The roster is drawn above the buttons (a header + the player rows); leave room for it.
        int y = contentTop() + 14 + ROSTER_H + 8;

        if (s == null) return; // `open` was just sent — no buttons until the snapshot arrives

        if (!s.exists()) {
            addRenderableWidget(new BotcButton(cx - 80, y, 160, 22, Component.translatable("bloodtower.hunt.btn.create"),
                    b -> send("create", ""), accent));
            addFooter();
            return;
        }

        // The phase comes across as an ordinal, so the client's HuntPhase order must match the
        // server's.
        boolean lobby = s.phase() == HuntPhase.LOBBY.ordinal();

        // Row 1 — join / leave, variant
        if (s.youAreIn()) {
            addRenderableWidget(new BotcButton(col1, y, colW, 20, Component.translatable("bloodtower.hunt.btn.leave"),
                    b -> send("leave", "")));
        } else {
            BotcButton join = new BotcButton(col1, y, colW, 20, Component.translatable("bloodtower.hunt.btn.join"),
                    b -> send("join", ""), 0xFF64C7DE);
            join.active = lobby;
            addRenderableWidget(join);
        }
        // An unrecognised variant id falls back to the classic label rather than failing. The
        // click handler captures this snapshot; rebuilding the widgets is what gives it a newer
        // one.
        BotcButton variant = new BotcButton(col2, y, colW, 20,
                Component.translatable(HuntVariant.byId(s.variantId()) == null ? "bloodtower.hunt.variant.classic"
                        : HuntVariant.byId(s.variantId()).key()),
                b -> cycleVariant(s), 0xFF8D6FC0);
        variant.active = s.youAreHost() && lobby; // host picks the variant; only in the lobby
        addRenderableWidget(variant);

        // Row 2 — hunt time / hiding time (host-only: click to cycle)
        y += 24;
        BotcButton ht = new BotcButton(col1, y, colW, 20, Component.translatable("bloodtower.hunt.btn.hunt_time", formatTime(s.huntSeconds())),
                b -> send("cycle_hunt_seconds", ""));
        ht.active = s.youAreHost() && lobby;
        addRenderableWidget(ht);
        BotcButton hd = new BotcButton(col2, y, colW, 20, Component.translatable("bloodtower.hunt.btn.hide_time", formatTime(s.hidingSeconds())),
                b -> send("cycle_hiding_seconds", ""));
        hd.active = s.youAreHost() && lobby;
        addRenderableWidget(hd);

        // Row 3 — open the shop (any enrolled player), set the arena (operators)
        y += 24;
        // Opening the shop replaces this screen outright.
        BotcButton shop = new BotcButton(col1, y, colW, 20, Component.translatable("bloodtower.hunt.btn.shop"),
                b -> minecraft.setScreen(new HuntShopScreen()), 0xFFCFA968);
        // The shop is open to any enrolled player in every phase, not only in the lobby.
        shop.active = s.youAreIn();
        addRenderableWidget(shop);
        BotcButton arena = new BotcButton(col2, y, colW, 20, Component.translatable("bloodtower.hunt.btn.arena_set"),
                b -> send("arena_set", ""));
        // Enabled only for players with permission level 2 or higher; this only sets the button
        // state on the client.
        arena.active = minecraft != null && minecraft.player != null && minecraft.player.hasPermissions(2);
        addRenderableWidget(arena);

        // Row 4 — host: start / cancel
        y += 26;
        BotcButton start = new BotcButton(col1, y, colW, 22, Component.translatable("bloodtower.hunt.btn.start"),
                b -> send("start", ""), 0xFFC0393F);
        start.active = s.youAreHost() && lobby;
        addRenderableWidget(start);
        BotcButton cancel = new BotcButton(col2, y, colW, 22, Component.translatable("bloodtower.hunt.btn.cancel"),
                b -> send("cancel", ""));
        // Unlike start, cancel is not tied to the lobby phase, so the host can also cancel a
        // running hunt.
        cancel.active = s.youAreHost();
        addRenderableWidget(cancel);

        addFooter();
    }

    private void cycleVariant(HuntSyncPayload s) {
        HuntVariant[] all = HuntVariant.values();
        HuntVariant cur = HuntVariant.byId(s.variantId());
        // An unknown variant id counts as -1, so the next pick is the first variant; past the last
        // it wraps to the first (with 3 variants, ordinal 2 → (2 + 1) % 3 = 0). Only the request
        // is sent, and the label changes once a new snapshot arrives and refresh() rebuilds the
        // buttons.
        HuntVariant next = all[(((cur == null) ? -1 : cur.ordinal()) + 1) % all.length];
        send("variant", next.id);
    }

    private void addFooter() {
        int footerY = panelY + panelH - 26;
        addRenderableWidget(new BotcButton(width / 2 - 60, footerY, 120, 20,
                Component.translatable("bloodtower.screen.close"), b -> minecraft.setScreen(null)));
    }

    /** "300" → "5m", "60" → "1m", "45" → "45s". */
    private static String formatTime(int seconds) {
        // 90 → "1m30s", 120 → "2m"; anything under 60, zero and negatives included, stays in
        // seconds.
        if (seconds >= 60) {
            int m = seconds / 60, s = seconds % 60;
            return m + "m" + (s == 0 ? "" : (s + "s"));
        }
        return seconds + "s";
    }

    private void send(String action, String arg) { PacketDistributor.sendToServer(new HuntActionPayload(action, arg)); }

    /** Called when a fresh HuntSyncPayload lands — rebuild the buttons so the enable/disable states stay truthful. */
    public void refresh() { rebuildWidgets(); }

    // The space above the buttons reserved for the roster: a header line + a divider + up to 4 player rows
    // and the overflow line (the phase line is drawn at contentTop()+14 + ROSTER_H - 10).
    private static final int ROSTER_H = 84;

    @Override
    protected void renderContent(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        HuntSyncPayload s = state();
        int cx = width / 2;
        int y = contentTop();

        if (s == null) {
            g.drawCenteredString(font, Component.translatable("bloodtower.lobby.loading"), cx, y + 20, 0xFF9C9080);
            return;
        }
        g.drawCenteredString(font, Component.translatable("bloodtower.hunt.screen.lobby.tagline"), cx, y, 0xFF9C9080);
        y += 14; // the roster block, drawn in the ROSTER_H space reserved above the buttons

        if (!s.exists()) {
            g.drawCenteredString(font, Component.translatable("bloodtower.hunt.no_hunt"), cx, y + 16, 0xFFEADFC8);
            return;
        }
        g.drawCenteredString(font, Component.translatable("bloodtower.hunt.roster", s.players().size()), cx, y, 0xFFEADFC8);
        y += 12;
        BotcTheme.divider(g, panelX + 24, panelX + panelW - 24, y, accent);
        y += 6;

        // At most 4 rows fit above the phase line: header 12 + divider 6 + 4 × 11 + the overflow
        // line 11 = 73, and the phase line at 74 of ROSTER_H = 84. Any remaining players are shown
        // only as a count.
        int maxRows = Math.min(4, s.players().size());
        for (int i = 0; i < maxRows; i++) {
            HuntSyncPayload.Row row = s.players().get(i);
            int color = roleColor(row.role());
            String glyph = row.online() ? "✦" : "×"; // ✦ online / × offline
            g.drawCenteredString(font, Component.literal(glyph + " " + row.name()), cx, y + i * 11, color);
        }
        if (s.players().size() > maxRows) {
            g.drawCenteredString(font, Component.translatable("bloodtower.hunt.roster_more", s.players().size() - maxRows),
                    cx, y + maxRows * 11, 0xFF9C9080);
        }

        // the phase line sits at the bottom of the roster block
        int phaseY = contentTop() + 14 + ROSTER_H - 10;
        HuntPhase[] phases = HuntPhase.values();
        // An out-of-range phase index is drawn as the lobby instead of throwing.
        HuntPhase ph = (s.phase() >= 0 && s.phase() < phases.length) ? phases[s.phase()] : HuntPhase.LOBBY;
        // ticksLeft / 20 turns ticks into whole seconds at 20 ticks per second, truncating: 59
        // ticks → 2.
        Component phaseText = ph == HuntPhase.LOBBY
                ? Component.translatable("bloodtower.hunt.phase.lobby")
                : Component.translatable("bloodtower.hunt.phase.running",
                        Component.translatable("bloodtower.hunt.phase." + ph.name().toLowerCase()),
                        s.ticksLeft() / 20);
        g.drawCenteredString(font, phaseText, cx, phaseY, 0xFF8D6FC0);
    }

    private static int roleColor(int roleOrdinal) {
        // Roles 0, 2 and 3 get their own colours. Role 1 and any unknown ordinal use the default.
        return switch (roleOrdinal) {
            case 0 -> 0xFFE05A5A;
            case 2 -> 0xFFCFA968;
            case 3 -> 0xFF9C9080;
            default -> 0xFF64C7DE;
        };
    }
}
