/*
 * Lets the player pick a target for a day action, sends a DayActionPayload with that target's
 * UUID, then closes. init rebuilds the target list on every call, from the living players in
 * ClientGameState.state, or from sample names with random UUIDs when there is no active game or
 * the player list is empty. Whether the action is NOMINATE picks the title key, accent colour and
 * subtitle; every other action uses the slayer texts. The column count and panel size are derived
 * from the number of targets.
 */
package com.belrovio.bloodtower.client.screen;

import com.belrovio.bloodtower.client.ClientGameState;
import com.belrovio.bloodtower.client.theme.BotcButton;
import com.belrovio.bloodtower.client.theme.BotcScreen;
import com.belrovio.bloodtower.net.DayActionPayload;
import com.belrovio.bloodtower.net.GameStateSyncPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Day action picker (nominate / slayer-shot target) — a {@link BotcScreen} on the dark
 * gold-framed theme. Built from the living players on the game sync
 * ({@link ClientGameState#state}); without an active game it shows sample names.
 */
public class NominateScreen extends BotcScreen {

    /**
     * Only used when no active game with players is synced. Their random UUIDs match no real
     * player.
     */
    private static final List<String> SAMPLE_NAMES =
            List.of("Léo", "Emma", "Gaspard", "Margaux", "Théo", "Anna", "Jules", "Zoé");

    private final DayActionPayload.Action action;
    /**
     * Cleared at the start of init, so a rebuild does not duplicate targets.
     */
    private final List<Target> targets = new ArrayList<>();

    private record Target(UUID uuid, String name) {
    }

    public NominateScreen(DayActionPayload.Action action) {
        super(Component.translatable(action == DayActionPayload.Action.NOMINATE
                        ? "bloodtower.screen.nominate" : "bloodtower.screen.slayer"),
                action == DayActionPayload.Action.NOMINATE ? 0xFFCFA968 : 0xFFC0393F);
        this.action = action;
    }

    @Override
    protected void init() {
        targets.clear();
        GameStateSyncPayload state = ClientGameState.state;
        // When a game is active and every player is dead, the list stays empty and only Cancel is
        // built.
        if (state != null && state.gameActive() && !state.players().isEmpty()) {
            state.players().stream().filter(GameStateSyncPayload.PlayerSummary::alive)
                    .forEach(p -> targets.add(new Target(p.uuid(), p.name())));
        } else {
            // Fallback sample names when no game is active.
            for (String name : SAMPLE_NAMES) {
                targets.add(new Target(UUID.randomUUID(), name));
            }
        }

        // One to three columns depending on the list length.
        int cols = targets.size() <= 5 ? 1 : (targets.size() <= 10 ? 2 : 3);
        int rows = (targets.size() + cols - 1) / cols;
        // With 4 rows the panel is 66 + 96 + 34 = 196 px tall.
        setPanel(cols == 1 ? 240 : (cols == 2 ? 300 : 360), 66 + rows * 24 + 34);
        // On a 300 px two-column panel: bw = (300 − 32 − 6) / 2 = 131. The grid is then 2 × 137 −
        // 6 = 268 px wide and centred.
        int bw = (panelW - 32 - (cols - 1) * 6) / cols;
        int startX = width / 2 - (cols * (bw + 6) - 6) / 2;
        int y0 = contentTop() + 16;
        for (int i = 0; i < targets.size(); i++) {
            Target t = targets.get(i);
            int bx = startX + (i % cols) * (bw + 6);
            int by = y0 + (i / cols) * 24;
            addRenderableWidget(new BotcButton(bx, by, bw, 20, Component.literal(t.name),
                    b -> {
                        // Each button carries its own captured target UUID, and the screen closes
                        // right after sending.
                        PacketDistributor.sendToServer(new DayActionPayload(action, t.uuid));
                        minecraft.setScreen(null);
                    }, accent));
        }
        addRenderableWidget(new BotcButton(width / 2 - 60, panelY + panelH - 26, 120, 20,
                Component.translatable("bloodtower.screen.cancel"), b -> minecraft.setScreen(null)));
    }

    @Override
    protected void renderContent(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.drawCenteredString(font, Component.translatable(action == DayActionPayload.Action.NOMINATE
                        ? "bloodtower.screen.nominate.sub" : "bloodtower.screen.slayer.sub"),
                width / 2, contentTop() + 2, 0xFF9C9080);
    }
}
