/*
 * Shows the Conclave settings from the latest lobby sync and turns each click into one
 * argument-free lobby action; the screen keeps no settings of its own. init reads
 * ClientGameState.lobby, puts the current values in the button labels, enables the buttons only
 * for the lobby creator, and enables the sub-options only while the Conclave is on. refresh
 * rebuilds the buttons when a new sync arrives, and renderContent draws the tagline, a divider and
 * a warning when no houses are configured.
 */
package com.belrovio.bloodtower.client.screen;

import com.belrovio.bloodtower.client.ClientGameState;
import com.belrovio.bloodtower.client.theme.BotcButton;
import com.belrovio.bloodtower.client.theme.BotcScreen;
import com.belrovio.bloodtower.client.theme.BotcTheme;
import com.belrovio.bloodtower.net.LobbyActionPayload;
import com.belrovio.bloodtower.net.LobbySyncPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The Conclave settings: the group-mode layer (prowling, screaming and investigations).
 * <p>
 * Only the lobby creator can change them. Every change is sent to the server at once and the
 * screen rebuilds from the next lobby sync, so there is nothing to save.
 */
public class ConclaveScreen extends BotcScreen {

    /**
     * Label suffixes indexed by the sync's scream value; floorMod keeps any int in range, so 4
     * maps to index 1 and -1 maps to index 2.
     */
    private static final String[] SCREAMS = {"silent", "nearby", "town"};

    private final Screen parent;

    public ConclaveScreen(Screen parent) {
        super(Component.translatable("bloodtower.screen.conclave"), 0xFF8D6FC0);
        this.parent = parent;
    }

    private LobbySyncPayload state() {
        return ClientGameState.lobby;
    }

    @Override
    protected void init() {
        setPanel(340, 216);
        LobbySyncPayload s = state();
        // Before the first sync no buttons are added, not even Back; renderContent shows a loading
        // line instead.
        if (s == null) {
            return;
        }
        boolean host = s.youAreCreator();
        boolean on = s.conclave();
        // Two-column grid below a full-width toggle.
        int col1 = panelX + 18;
        int colW = panelW - 36;
        // Two columns with a 6 px gap. Example: panelW 340 gives colW 304, half 149, and col2 at
        // col1 + 155.
        int half = (colW - 6) / 2;
        int col2 = col1 + half + 6;

        // The 42 px leave room for the tagline and divider drawn in renderContent.
        int y = contentTop() + 42; // lede + rule sit under the title
        // The main toggle needs only the host; it is red while on, inviting a switch off.
        add(new BotcButton(col1, y, colW, 22, onOff("bloodtower.conclave.btn.enabled", on),
                b -> send(LobbyActionPayload.Action.TOGGLE_CONCLAVE),
                on ? 0xFFC0393F : 0xFF8D6FC0), host);
        y += 26;

        // The sub-options need the host and the Conclave on; the server sends back the new values
        // in the next sync.
        add(new BotcButton(col1, y, half, 20, onOff("bloodtower.conclave.btn.prowl", s.conclaveProwl()),
                b -> send(LobbyActionPayload.Action.TOGGLE_PROWL)), host && on);
        add(new BotcButton(col2, y, half, 20, onOff("bloodtower.conclave.btn.investigation", s.conclaveInvestigation()),
                b -> send(LobbyActionPayload.Action.TOGGLE_INVESTIGATION)), host && on);
        y += 24;

        add(new BotcButton(col1, y, half, 20, Component.translatable("bloodtower.conclave.btn.scream",
                Component.translatable("bloodtower.conclave.scream." + SCREAMS[Math.floorMod(s.scream(), SCREAMS.length)])),
                b -> send(LobbyActionPayload.Action.CYCLE_SCREAM)), host && on);
        add(new BotcButton(col2, y, half, 20, Component.translatable("bloodtower.conclave.btn.prowl_time", s.prowlSeconds()),
                b -> send(LobbyActionPayload.Action.CYCLE_PROWL_TIME)), host && on);
        y += 24;
        add(new BotcButton(col1, y, half, 20, Component.translatable("bloodtower.conclave.btn.investigations", s.investigationsPerDay()),
                b -> send(LobbyActionPayload.Action.CYCLE_INVESTIGATIONS)), host && on);

        addRenderableWidget(new BotcButton(panelX + 18, panelY + panelH - 26, 90, 20,
                Component.translatable("bloodtower.screen.back"), b -> minecraft.setScreen(parent)));
    }

    /**
     * Disabled buttons are still added, so non-hosts see the current values.
     */
    private void add(BotcButton button, boolean enabled) {
        button.active = enabled;
        addRenderableWidget(button);
    }

    /**
     * The localized on/off word is passed as the argument of the label key.
     */
    private static Component onOff(String key, boolean value) {
        return Component.translatable(key,
                Component.translatable(value ? "bloodtower.lobby.on" : "bloodtower.lobby.off"));
    }

    private void send(LobbyActionPayload.Action action) {
        PacketDistributor.sendToServer(LobbyActionPayload.of(action));
    }

    /** Re-read the fresh {@link LobbySyncPayload} every change triggers. */
    public void refresh() {
        rebuildWidgets();
    }

    @Override
    protected void renderContent(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        LobbySyncPayload s = state();
        int cx = width / 2;
        int y = contentTop();
        if (s == null) {
            graphics.drawCenteredString(font, Component.translatable("bloodtower.lobby.loading"),
                    cx, y + 20, 0xFF9C9080);
            return;
        }
        // Low-contrast lede under the title.
        graphics.drawCenteredString(font, Component.translatable("bloodtower.screen.conclave.tagline"),
                cx, y, 0xFF9C9080);
        y += 12;
        BotcTheme.divider(graphics, panelX + 24, panelX + panelW - 24, y, accent);

        // With the Conclave on and no houses configured nobody has a group at all -- say so.
        if (s.conclave() && !s.housesConfigured()) {
            graphics.drawCenteredString(font,
                    Component.translatable("bloodtower.conclave.warn.no_houses"), cx,
                    panelY + panelH - 44, 0xFFE05A5A);
        }
    }
}
