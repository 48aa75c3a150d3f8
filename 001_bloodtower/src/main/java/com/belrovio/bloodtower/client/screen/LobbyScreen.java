/*
 * Draws the lobby from the last LobbySyncPayload stored in ClientGameState.lobby and turns button
 * clicks into LobbyActionPayload messages for the server. init builds every widget from that one
 * snapshot. With no snapshot it sends OPEN and builds only the footer, while renderContent shows a
 * loading line. Buttons never change local state: they send an action and wait for the next sync,
 * and refresh re-runs init through rebuildWidgets. init and renderContent both measure from
 * contentTop() + 14 and ROSTER_BLOCK_H, so the button rows start just under the roster text.
 */
package com.belrovio.bloodtower.client.screen;

import com.belrovio.bloodtower.client.ClientGameState;
import com.belrovio.bloodtower.client.theme.BotcButton;
import com.belrovio.bloodtower.client.theme.BotcScreen;
import com.belrovio.bloodtower.client.theme.BotcTheme;
import com.belrovio.bloodtower.net.LobbyActionPayload;
import com.belrovio.bloodtower.net.LobbySyncPayload;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The lobby hub — a {@link BotcScreen} showing the state last synced into
 * {@link ClientGameState#lobby} and sending {@link LobbyActionPayload} actions to the server.
 *
 * <p>Create / Join / Leave, Storyteller toggle, timers, dead talk, Start / Cancel. Settings and
 * start controls are only active for the game's creator.
 */
public class LobbyScreen extends BotcScreen {

    public LobbyScreen() {
        super(Component.translatable("bloodtower.screen.lobby"), 0xFFCFA968);
    }

    /** Height of the roster block (roster line, divider, two name columns, storyteller line). */
    private static final int ROSTER_BLOCK_H = 135;
    /** Height reserved for the button rows. */
    private static final int BUTTON_BLOCK_H = 132;
    /**
     * Must hold the header line, both blocks (135 + 132 px) and the footer row, which init places
     * 30 px above the panel bottom.
     */
    private static final int PANEL_H = 313;

    /**
     * Reads the shared static on every call, so it is null until the first sync, and init and
     * renderContent may each see a different snapshot.
     */
    private LobbySyncPayload s() {
        return ClientGameState.lobby;
    }

    @Override
    protected void init() {
        // Set first because the column and row positions below read panelX, panelW and
        // contentTop().
        setPanel(340, PANEL_H);
        LobbySyncPayload st = s();
        if (st == null) {
            // No state yet: ask the server for it.
            send(LobbyActionPayload.Action.OPEN);
        }
        int col1 = panelX + 18;
        // With panelW 340, colW is 144: col1 spans panelX+18 to +162 and col2 spans +178 to +322,
        // which leaves a 16 px gap and 18 px side margins.
        int colW = panelW / 2 - 26;
        int col2 = panelX + panelW / 2 + 8;
        // The first button row sits 6 px under the roster block that renderContent draws from
        // contentTop() + 14.
        int y = contentTop() + 14 + ROSTER_BLOCK_H + 6;

        // A null snapshot matches neither branch, so only the footer is built until the sync
        // arrives.
        if (st != null && !st.gameExists()) {
            addRenderableWidget(new BotcButton(width / 2 - 80, y + 24, 160, 22,
                    Component.translatable("bloodtower.lobby.btn.create"),
                    b -> send(LobbyActionPayload.Action.CREATE), accent));
        } else if (st != null) {
            // Row 1: join / leave ↔ storyteller me / off.
            if (st.youAreIn()) {
                addRenderableWidget(new BotcButton(col1, y, colW, 20,
                        Component.translatable("bloodtower.lobby.btn.leave"),
                        b -> send(LobbyActionPayload.Action.LEAVE)));
            } else {
                addRenderableWidget(new BotcButton(col1, y, colW, 20,
                        Component.translatable("bloodtower.lobby.btn.join"),
                        b -> send(LobbyActionPayload.Action.JOIN), 0xFF64C7DE));
            }
            // The label and the action are both chosen from the same captured snapshot, so a click
            // always sends the action its label shows, even if a newer sync has not rebuilt the
            // screen yet.
            BotcButton storyteller = new BotcButton(col2, y, colW, 20,
                    Component.translatable(st.storyteller().isPresent()
                            ? "bloodtower.lobby.btn.st_off" : "bloodtower.lobby.btn.st_me"),
                    b -> send(st.storyteller().isPresent()
                            ? LobbyActionPayload.Action.STORYTELLER_OFF
                            : LobbyActionPayload.Action.STORYTELLER_ME), 0xFF8D6FC0);
            // Non-creators still see the button, but it is disabled.
            storyteller.active = st.youAreCreator();
            addRenderableWidget(storyteller);
            y += 24;

            // Row 2: day time / nomination time.
            addSetting(col1, y, colW, "bloodtower.lobby.btn.day_time", st.daySeconds(),
                    LobbyActionPayload.Action.CYCLE_DAY_TIME, st.youAreCreator());
            addSetting(col2, y, colW, "bloodtower.lobby.btn.nom_time", st.nominationsSeconds(),
                    LobbyActionPayload.Action.CYCLE_NOMINATION_TIME, st.youAreCreator());
            y += 24;

            // Row 3: night action time / dead talk.
            addSetting(col1, y, colW, "bloodtower.lobby.btn.night_time", st.nightActionSeconds(),
                    LobbyActionPayload.Action.CYCLE_NIGHT_TIME, st.youAreCreator());
            BotcButton dt = new BotcButton(col2, y, colW, 20,
                    Component.translatable("bloodtower.lobby.btn.dead_talk",
                            Component.translatable(st.deadCanTalk()
                                    ? "bloodtower.lobby.on" : "bloodtower.lobby.off")),
                    b -> send(LobbyActionPayload.Action.TOGGLE_DEAD_TALK));
            dt.active = st.youAreCreator();
            addRenderableWidget(dt);
            y += 24;

            // Row 4 (creator only): start / cancel.
            BotcButton start = new BotcButton(col1, y, colW, 22,
                    Component.translatable("bloodtower.lobby.btn.start"),
                    b -> send(LobbyActionPayload.Action.START), 0xFFC0393F);
            // Uses the same 5 to 15 player range as the red or cyan roster count in renderContent.
            start.active = st.youAreCreator() && st.players().size() >= 5
                    && st.players().size() <= 15;
            addRenderableWidget(start);
            BotcButton cancel = new BotcButton(col2, y, colW, 22,
                    Component.translatable("bloodtower.lobby.btn.cancel"),
                    b -> send(LobbyActionPayload.Action.CANCEL));
            cancel.active = st.youAreCreator();
            addRenderableWidget(cancel);
        }

        // Shared 5-button footer (Close / Guide / Roles / Composition / Conclave).
        int footerY = panelY + panelH - 30;
        int step = 60;
        // Five 56 px buttons on a 60 px step span 5 × 60 − 4 = 296 px, so startX is 148 px left of
        // centre.
        int startX = width / 2 - (5 * step - 4) / 2;
        addRenderableWidget(new BotcButton(startX, footerY, 56, 20,
                Component.translatable("bloodtower.screen.close"), b -> minecraft.setScreen(null)));
        addRenderableWidget(new BotcButton(startX + step, footerY, 56, 20,
                Component.translatable("bloodtower.screen.guide_short"),
                b -> minecraft.setScreen(new GuideScreen(this)), 0xFFCFA968));
        addRenderableWidget(new BotcButton(startX + step * 2, footerY, 56, 20,
                Component.translatable("bloodtower.screen.all_roles_short"),
                b -> minecraft.setScreen(new ScriptScreen(this)), 0xFF8D6FC0));
        BotcButton compo = new BotcButton(startX + step * 3, footerY, 56, 20,
                Component.translatable("bloodtower.screen.composition_short"),
                b -> minecraft.setScreen(new CompositionScreen(this)), 0xFF64C7DE);
        // Only the creator of an existing game can open the composition screen. The conclave
        // button below is open to anyone once a game exists.
        compo.active = st != null && st.gameExists() && st.youAreCreator();
        addRenderableWidget(compo);
        // Highlighted while the conclave is enabled.
        boolean conclaveOn = st != null && st.conclave();
        BotcButton conclave = new BotcButton(startX + step * 4, footerY, 56, 20,
                Component.translatable("bloodtower.screen.conclave_short"),
                b -> minecraft.setScreen(new ConclaveScreen(this)),
                conclaveOn ? 0xFFC0393F : 0xFF8D6FC0);
        conclave.active = st != null && st.gameExists();
        addRenderableWidget(conclave);
    }

    /**
     * Builds one cycling setting button whose label inserts the formatted duration. The server
     * changes the value, so the label only updates after the next sync rebuilds the widgets.
     */
    private void addSetting(int x, int y, int w, String key, int seconds,
            LobbyActionPayload.Action action, boolean enabled) {
        BotcButton b = new BotcButton(x, y, w, 20,
                Component.translatable(key, formatTime(seconds)), bb -> send(action));
        b.active = enabled;
        addRenderableWidget(b);
    }

    /** Compact duration for the button labels: "45s", "3m", "4m30s". */
    private static String formatTime(int seconds) {
        // Values under 60 stay in seconds, including zero and negatives. Otherwise the minutes
        // come first and the seconds are added only when non-zero: 90 gives "1m30s".
        return seconds >= 60 ? (seconds / 60) + "m" + (seconds % 60 == 0 ? "" : (seconds % 60) + "s")
                : seconds + "s";
    }

    private static void send(LobbyActionPayload.Action action) {
        PacketDistributor.sendToServer(LobbyActionPayload.of(action));
    }

    /** Rebuilds the widgets from the latest synced state. */
    public void refresh() {
        rebuildWidgets();
    }

    @Override
    protected void renderContent(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        LobbySyncPayload st = s();
        int cx = width / 2;
        int y = contentTop();

        // Nothing else can be drawn before the first sync, so this returns early.
        if (st == null) {
            g.drawCenteredString(font, Component.translatable("bloodtower.lobby.loading"),
                    cx, y + 20, 0xFF9C9080);
            return;
        }

        g.drawCenteredString(font, Component.translatable("bloodtower.screen.lobby.tagline"),
                cx, y, 0xFF9C9080);
        y += 14;

        if (!st.gameExists()) {
            g.drawCenteredString(font, Component.translatable("bloodtower.lobby.no_game"),
                    cx, y + 16, 0xFFEADFC8);
            // The zones warning only appears when there is no game.
            if (!st.zonesConfigured()) {
                g.drawCenteredString(font, Component.translatable("bloodtower.lobby.no_zones"),
                        cx, y + 32, 0xFF9C9080);
            }
            return;
        }

        // Roster count against the 5–15 player range.
        int n = st.players().size();
        boolean ready = n >= 5 && n <= 15;
        g.drawCenteredString(font,
                Component.translatable("bloodtower.lobby.roster", n, 5, 15),
                cx, y, ready ? 0xFF64C7DE : 0xFFE05A5A);
        y += 12;
        BotcTheme.divider(g, panelX + 24, panelX + panelW - 24, y, accent);
        y += 7;
        // Names in two columns, first half on the left.
        List<String> names = st.players();
        // Rounding up puts any odd name in the left column: with 7 names, half is 4, so index 5
        // goes to the right column, row 1. With 15 names, the 8 left rows end at contentTop()+121,
        // above the storyteller line at +137.
        int half = (names.size() + 1) / 2;
        for (int i = 0; i < names.size(); i++) {
            int col = i < half ? 0 : 1;
            int row = col == 0 ? i : i - half;
            int px = col == 0 ? panelX + panelW / 4 : panelX + 3 * panelW / 4;
            g.drawCenteredString(font, Component.literal("✦ " + names.get(i)),
                    px, y + row * 11, 0xFFEADFC8);
        }

        Optional<String> storyteller = st.storyteller();
        // Drawn at a fixed spot 12 px above the end of the roster block, not below the last name.
        g.drawCenteredString(font, storyteller
                        .map(name -> (Component) Component.translatable("bloodtower.lobby.st_is", name))
                        .orElseGet(() -> Component.translatable("bloodtower.lobby.st_none")),
                cx, contentTop() + 14 + ROSTER_BLOCK_H - 12, 0xFF8D6FC0);
    }
}
