/*
 * Shows a prompt sent by the server as a modal panel and sends back at most one answer. The
 * constructor turns the payload's timeout into a tick countdown. init sizes the panel from the
 * body text and the option count, then lays out buttons for the prompt kind. Every answer path
 * goes through respond, which notifies ClientGameState, sends a PromptResponsePayload with the
 * chosen option indices and closes the screen. For player choices, toggle keeps the selection set,
 * the option highlights and the confirm button in step.
 */
package com.belrovio.bloodtower.client.screen;

import com.belrovio.bloodtower.client.ClientGameState;
import com.belrovio.bloodtower.client.theme.BotcButton;
import com.belrovio.bloodtower.client.theme.BotcScreen;
import com.belrovio.bloodtower.client.theme.BotcTheme;
import com.belrovio.bloodtower.game.prompt.PromptKind;
import com.belrovio.bloodtower.net.PromptPayload;
import com.belrovio.bloodtower.net.PromptResponsePayload;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Modal prompt sent by the server. Handles all four kinds in one screen:
 *
 * <ul>
 *   <li>{@link PromptKind#INFO} — body text + OK</li>
 *   <li>{@link PromptKind#CHOOSE_PLAYERS} — select {@code requiredChoices} options, then confirm</li>
 *   <li>{@link PromptKind#DECISION} — answer grid; the default option is marked with a star</li>
 *   <li>{@link PromptKind#VOTE} — two large buttons</li>
 * </ul>
 *
 * <p>A response is sent to the server at most once; Esc does not close the screen.
 */
public class PromptScreen extends BotcScreen {
    private final PromptPayload payload;
    /**
     * Chosen option indices in pick order; the insertion order lets toggle drop the oldest pick,
     * and it is also the order sent on confirm.
     */
    private final Set<Integer> selected = new LinkedHashSet<>();
    /**
     * Holds only the CHOOSE_PLAYERS buttons, in option order, so toggle can refresh each highlight
     * by position.
     */
    private final List<BotcButton> optionButtons = new ArrayList<>();
    private List<FormattedCharSequence> bodyLines = List.of();
    /**
     * Only drives the timer bar; reaching zero does not answer or close the prompt in this class.
     */
    private int ticksLeft;
    private BotcButton confirmButton;
    /**
     * Set by the first respond call so a later click cannot send a second response.
     */
    private boolean answered = false;

    public PromptScreen(PromptPayload payload) {
        super(titled(payload), accentFor(payload.kind()));
        this.payload = payload;
        this.ticksLeft = payload.timeoutTicks();
    }

    private static Component titled(PromptPayload payload) {
        var glyph = switch (payload.kind()) {
            case INFO, CHOOSE_PLAYERS -> "☾";   // ☾ crescent
            case DECISION -> "✒";                   // ✒ quill
            case VOTE -> "⚖";                   // ⚖ scales
        };
        return Component.literal(glyph + " ").append(payload.title());
    }

    private static int accentFor(PromptKind kind) {
        return switch (kind) {
            case INFO, CHOOSE_PLAYERS -> 0xFF8D6FC0;
            case DECISION -> 0xFFCFA968;
            case VOTE -> 0xFFC0393F;
        };
    }

    public int promptId() {
        return payload.promptId();
    }

    @Override
    protected void init() {
        // init runs again when the screen is resized, so the old buttons are dropped here while
        // selected is kept.
        optionButtons.clear();

        int w = switch (payload.kind()) {
            case INFO, VOTE -> 300;
            case DECISION -> 330;
            case CHOOSE_PLAYERS -> payload.options().size() > 10 ? 344 : 320;
        };
        // The body is wrapped to the panel width less 36 pixels of margin; getString drops its
        // styling, so it renders as plain text.
        bodyLines = font.split(FormattedText.of(payload.body().getString()), w - 36);
        // Eleven pixels per wrapped line plus 4 of padding, so three lines give 37.
        int bodyH = bodyLines.size() * 11 + 4;

        // Each height is a 30-pixel base, the body, the button area and a bottom margin;
        // CHOOSE_PLAYERS with 7 options uses 2 columns and 4 rows, so a 37-pixel body gives 30 +
        // 37 + 96 + 26 + 20 = 209.
        int h = switch (payload.kind()) {
            case INFO -> 30 + bodyH + 30 + 18;
            case VOTE -> 30 + bodyH + 34 + 10 + 20;
            case DECISION -> {
                int cols = decisionColumns();
                // Ceiling division: 8 options in 2 columns give 4 rows.
                int rows = (payload.options().size() + cols - 1) / cols;
                yield 30 + bodyH + rows * 24 + 20;
            }
            case CHOOSE_PLAYERS -> {
                int cols = payload.options().size() <= 5 ? 1 : payload.options().size() <= 10 ? 2 : 3;
                int rows = (payload.options().size() + cols - 1) / cols;
                yield 30 + bodyH + rows * 24 + 26 + 20;
            }
        };
        setPanel(w, h);

        int buttonsTop = contentTop() + bodyH + 2;
        switch (payload.kind()) {
            case INFO -> addRenderableWidget(new BotcButton(width / 2 - 62, buttonsTop, 124, 20,
                    Component.translatable("bloodtower.screen.ok"),
                    b -> respond(List.of()), accent));
            case VOTE -> {
                // VOTE expects at least two options, with index 0 on the left in red and index 1
                // on the right.
                addRenderableWidget(new BotcButton(width / 2 - 128, buttonsTop, 122, 34,
                        payload.options().get(0).label(), b -> respond(List.of(0)), 0xFFC0393F));
                addRenderableWidget(new BotcButton(width / 2 + 6, buttonsTop, 122, 34,
                        payload.options().get(1).label(), b -> respond(List.of(1)), 0xFF8F7440));
            }
            case DECISION -> {
                int cols = decisionColumns();
                // One column uses a fixed inset; otherwise the panel width less 32 of margin and
                // the 6-pixel gaps is split evenly, so a 330-wide panel with 3 columns gives (330
                // - 32 - 12) / 3 = 95.
                int bw = cols == 1 ? panelW - 44 : (panelW - 32 - (cols - 1) * 6) / cols;
                // Centres the grid, whose width is cols buttons plus one 6-pixel gap between each
                // pair.
                int startX = width / 2 - (cols * (bw + 6) - 6) / 2;
                for (int i = 0; i < payload.options().size(); i++) {
                    int idx = i;
                    Component label = payload.options().get(i).label();
                    if (i == payload.defaultIndex()) {
                        // Mark the default option.
                        label = Component.literal("★ ").withStyle(ChatFormatting.GOLD).append(label);
                    }
                    // Options fill row by row: option i goes to column i % cols and row i / cols,
                    // with rows 24 pixels apart.
                    addRenderableWidget(new BotcButton(startX + (i % cols) * (bw + 6),
                            buttonsTop + (i / cols) * 24, bw, 20, label, b -> respond(List.of(idx)), accent));
                }
            }
            case CHOOSE_PLAYERS -> {
                // This column rule differs from decisionColumns: up to 5 options use one column,
                // up to 10 use two and more use three, matching the height switch above.
                int cols = payload.options().size() <= 5 ? 1 : payload.options().size() <= 10 ? 2 : 3;
                int bw = cols == 1 ? 160 : (panelW - 32 - (cols - 1) * 6) / cols;
                int startX = width / 2 - (cols * (bw + 6) - 6) / 2;
                for (int i = 0; i < payload.options().size(); i++) {
                    int idx = i;
                    BotcButton b = new BotcButton(startX + (i % cols) * (bw + 6),
                            buttonsTop + (i / cols) * 24, bw, 20,
                            payload.options().get(i).label(), btn -> toggle(idx), accent);
                    // Restores the highlight for picks made before a re-init.
                    b.setSelected(selected.contains(idx));
                    optionButtons.add(b);
                    addRenderableWidget(b);
                }
                int rows = (payload.options().size() + cols - 1) / cols;
                confirmButton = new BotcButton(width / 2 - 62, buttonsTop + rows * 24 + 4, 124, 20,
                        Component.translatable("bloodtower.screen.confirm"),
                        b -> respond(new ArrayList<>(selected)), 0xFFCFA968);
                // Confirm is enabled only at exactly requiredChoices picks.
                confirmButton.active = selected.size() == payload.requiredChoices();
                addRenderableWidget(confirmButton);
            }
        }
    }

    /**
     * DECISION grid uses one column up to 6 options, two up to 10 and three beyond that, so 7
     * options give 2 columns.
     */
    private int decisionColumns() {
        int n = payload.options().size();
        return n > 10 ? 3 : n > 6 ? 2 : 1;
    }

    /**
     * Clicking a picked option unpicks it; a new pick at the limit first evicts the oldest one, so
     * with requiredChoices 2 and picks 3 then 1, picking 5 leaves 1 and 5.
     */
    private void toggle(int idx) {
        if (selected.contains(idx)) {
            // Set has no remove(int), so idx is boxed and removed by value, not by position.
            selected.remove(idx);
        } else {
            if (selected.size() >= payload.requiredChoices()) {
                // when full, the oldest pick makes room for the new one
                Integer first = selected.iterator().next();
                selected.remove(first);
            }
            selected.add(idx);
        }
        // Button i matches option i because init adds the buttons in option order.
        for (int i = 0; i < optionButtons.size(); i++) {
            optionButtons.get(i).setSelected(selected.contains(i));
        }
        if (confirmButton != null) {
            confirmButton.active = selected.size() == payload.requiredChoices();
        }
    }

    /**
     * INFO answers with an empty list, while VOTE and DECISION answer with one index. The flag is
     * set before anything is sent so that a repeated click returns early.
     */
    private void respond(List<Integer> answer) {
        if (answered) {
            return;
        }
        answered = true;
        ClientGameState.onPromptClosed(payload.promptId());
        PacketDistributor.sendToServer(new PromptResponsePayload(payload.promptId(), answer));
        minecraft.setScreen(null);
    }

    @Override
    public void tick() {
        if (ticksLeft > 0) {
            ticksLeft--;
        }
    }

    @Override
    protected void renderContent(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int y = contentTop();
        for (FormattedCharSequence line : bodyLines) {
            graphics.drawCenteredString(font, line, width / 2, y, 0xFFEADFC8);
            y += 11;
        }
        // The bar is drawn only for a positive timeout and is given both the remaining and the
        // total ticks.
        if (payload.timeoutTicks() > 0) {
            BotcTheme.timerBar(graphics, panelX + 18, panelY + panelH - 12, panelW - 36,
                    ticksLeft, payload.timeoutTicks(), accent);
        }
    }

    @Override
    public boolean shouldCloseOnEsc() {
        // Prompts must be answered; Esc does not close them.
        return false;
    }
}
