/*
 * Lists every role in four team columns and lets the player toggle each one in the lobby's
 * composition pin; it also offers saving, clearing, loading and deleting named compositions.
 * Nothing is changed locally: each click becomes a lobby action sent to the server, and the screen
 * shows whatever the latest sync left in ClientGameState.lobby. init sizes the panel, works out a
 * row step that fits, and builds Entry records holding each role's position. mouseClicked,
 * renderContent and renderOverlay all test those entries through isOver with the same rowStep, so
 * all three stay in line only while init has run for the current size and data. refresh rebuilds
 * everything when a new sync arrives.
 */
package com.belrovio.bloodtower.client.screen;

import com.belrovio.bloodtower.client.ClientGameState;
import com.belrovio.bloodtower.client.theme.BotcButton;
import com.belrovio.bloodtower.client.theme.BotcScreen;
import com.belrovio.bloodtower.client.theme.BotcTheme;
import com.belrovio.bloodtower.game.setup.RoleDistributor;
import com.belrovio.bloodtower.net.LobbyActionPayload;
import com.belrovio.bloodtower.net.LobbySyncPayload;
import com.belrovio.bloodtower.role.Role;
import com.belrovio.bloodtower.role.RoleType;
import com.belrovio.bloodtower.role.Roles;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * The composition editor: every role grouped by team, toggled directly against the server-side
 * composition pin ({@link LobbySyncPayload#composition()}).
 * <p>
 * Rows are drawn, not widgets, so they can be packed as densely as the viewport allows: the row
 * step shrinks (down to a floor) when the panel is too short for the full height.
 */
public class CompositionScreen extends BotcScreen {

    /** Team columns, good to evil, reading order. */
    private static final RoleType[] COLUMNS = {
            RoleType.TOWNSFOLK, RoleType.OUTSIDER, RoleType.MINION, RoleType.DEMON};

    /**
     * Screen restored by the Close button; when null, setScreen(null) leaves the menu for the game
     * view.
     */
    private final @Nullable Screen parent;
    /** Role rows. */
    private final List<Entry> entries = new ArrayList<>();
    /**
     * Vertical pitch of a role row in pixels, set in init; isOver also uses it as the hit height,
     * so clicks and hover follow the drawn spacing.
     */
    private int rowStep = 11;

    /**
     * Kept as a field so init can carry the typed name over when the widgets are rebuilt.
     */
    private EditBox nameBox;
    /**
     * Which saved composition the cycle button shows; it survives rebuilds and is wrapped back
     * into range in init.
     */
    private int savedIndex = 0;

    public CompositionScreen(@Nullable Screen parent) {
        super(Component.translatable("bloodtower.screen.composition"), 0xFFCFA968);
        this.parent = parent;
    }

    /**
     * Null until the first lobby sync arrives; every caller checks for that.
     */
    private LobbySyncPayload state() {
        return ClientGameState.lobby;
    }

    /** Whether the Conclave is on, which changes the role pool offered. */
    private static boolean withConclave() {
        return ClientGameState.lobby != null && ClientGameState.lobby.conclave();
    }

    /**
     * Ids of the pinned roles; with no lobby it is an empty list, so every role draws as unpinned.
     */
    private List<String> pinned() {
        LobbySyncPayload s = state();
        return s == null ? List.of() : s.composition();
    }

    private List<String> saved() {
        LobbySyncPayload s = state();
        return s == null ? List.of() : s.savedCompositions();
    }

    @Override
    protected void init() {
        // Fixed header/footer; everything else flows over the middle.
        final int CHROME = 120;
        // The panel height is budgeted from the Townsfolk column's length only; the other columns
        // use the same step and are not measured.
        int rows = Roles.ofType(RoleType.TOWNSFOLK, withConclave()).size();

        // Size the panel to the screen, then pack rows into whatever room remains.
        rowStep = height >= 260 ? 12 : 11;
        // Example: screen height 240 and 20 Townsfolk give a step of 11, a wanted height of 120 +
        // 220 = 340, and a cap of 232.
        setPanel(Math.min(width - 12, 470), Math.min(height - 8, CHROME + rows * rowStep));

        int available = panelH - CHROME;
        // Continuing the example: 232 - 120 = 112 px are available, which is less than 220, so the
        // step becomes max(9, 112 / 20 = 5) = 9. The floor of 9 holds even if rows then need more
        // room. Math.max(1, rows) avoids dividing by zero when the column is empty.
        if (available < rows * rowStep) {
            rowStep = Math.max(9, available / Math.max(1, rows));
        }
        // init runs again on every rebuild and resize, so old hit boxes must go.
        entries.clear();
        // The panel width, minus 12 px on each side, is split into four equal columns; each entry
        // is 6 px narrower than its column to leave a gap.
        int colWidth = (panelW - 24) / COLUMNS.length;
        for (int c = 0; c < COLUMNS.length; c++) {
            int x = panelX + 12 + c * colWidth;
            // The first row starts 16 px below the content top, leaving room for the team header
            // that renderContent draws at +2.
            int y = contentTop() + 16;
            for (Role role : Roles.ofType(COLUMNS[c], withConclave())) {
                entries.add(new Entry(role, x, y, colWidth - 6));
                y += rowStep;
            }
        }

        // ---- footer ----
        String previous = nameBox == null ? "" : nameBox.getValue();
        // The footer rows hang from the panel bottom: the name row sits 52 px up and the load row
        // 28 px up.
        int rowY = panelY + panelH - 52;

        nameBox = new EditBox(font, panelX + 18, rowY, 150, 18,
                Component.translatable("bloodtower.comp.name_hint"));
        nameBox.setMaxLength(24);
        nameBox.setValue(previous);
        nameBox.setHint(Component.translatable("bloodtower.comp.name_hint"));
        addRenderableWidget(nameBox);

        addRenderableWidget(new BotcButton(panelX + 174, rowY - 1, 84, 20,
                Component.translatable("bloodtower.comp.save"),
                b -> send(LobbyActionPayload.Action.COMP_SAVE, nameBox.getValue()), accent));
        addRenderableWidget(new BotcButton(panelX + 264, rowY - 1, 84, 20,
                Component.translatable("bloodtower.comp.clear"),
                b -> send(LobbyActionPayload.Action.COMP_CLEAR, null), 0xFFC0393F));

        // ---- second footer row: the book of compositions ----
        List<String> names = saved();
        // floorMod pulls the index back into range after the list shrinks, for example after a
        // delete: index 3 with 2 names becomes 1. An empty list resets it to 0.
        savedIndex = names.isEmpty() ? 0 : Math.floorMod(savedIndex, names.size());
        int loadY = panelY + panelH - 28;

        BotcButton cycle = new BotcButton(panelX + 18, loadY, 150, 20,
                names.isEmpty() ? Component.translatable("bloodtower.comp.none_saved")
                        : Component.literal("« " + names.get(savedIndex) + " »"),
                b -> {
                    // Steps to the next saved name and rebuilds so the label shows it. The lambda
                    // captures the list from this init call.
                    if (!names.isEmpty()) {
                        savedIndex = (savedIndex + 1) % names.size();
                        rebuildWidgets();
                    }
                }, 0xFF8D6FC0);
        // Cycle, load and delete are disabled when nothing is saved, so their lambdas never index
        // the empty list.
        cycle.active = !names.isEmpty();
        addRenderableWidget(cycle);

        BotcButton load = new BotcButton(panelX + 174, loadY, 84, 20,
                Component.translatable("bloodtower.comp.load"),
                b -> send(LobbyActionPayload.Action.COMP_LOAD, names.get(savedIndex)), 0xFF64C7DE);
        load.active = !names.isEmpty();
        addRenderableWidget(load);

        BotcButton delete = new BotcButton(panelX + 264, loadY, 84, 20,
                Component.translatable("bloodtower.comp.delete"),
                b -> send(LobbyActionPayload.Action.COMP_DELETE, names.get(savedIndex)), 0xFF8D6FC0);
        delete.active = !names.isEmpty();
        addRenderableWidget(delete);

        addRenderableWidget(new BotcButton(panelX + panelW - 92, rowY, 74, 20,
                Component.translatable("bloodtower.screen.close"), b -> minecraft.setScreen(parent)));
    }

    /**
     * A null argument selects the payload form that has no argument.
     */
    private void send(LobbyActionPayload.Action action, @Nullable String arg) {
        PacketDistributor.sendToServer(arg == null
                ? LobbyActionPayload.of(action)
                : LobbyActionPayload.of(action, arg));
    }

    /** Re-wrap the rows against the fresh {@link LobbySyncPayload} (also rebuilds the footer). */
    public void refresh() {
        rebuildWidgets();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button is handled. The first entry under the cursor sends a toggle and
        // consumes the click. The pin changes only when the server's sync comes back; other clicks
        // fall through to super so the widgets still work.
        if (button == 0) {
            for (Entry entry : entries) {
                if (isOver(entry, (int) mouseX, (int) mouseY)) {
                    send(LobbyActionPayload.Action.COMP_TOGGLE, entry.role.id());
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    protected void renderContent(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        List<String> pinned = pinned();
        // Same column arithmetic as init, so each header sits over its rows.
        int colWidth = (panelW - 24) / COLUMNS.length;
        // With a game set up, also show how many of each team the player count calls for, so the
        // pin is tuned against a target rather than guessed.
        int[] wanted = requiredCounts();

        for (int c = 0; c < COLUMNS.length; c++) {
            int x = panelX + 12 + c * colWidth;
            int color = BotcTheme.teamColor(COLUMNS[c].isEvil());
            // Counts only pinned roles from this column's current pool. Pinned ids outside the
            // pool are not counted here, yet still count in pinned.size() in the hint below.
            long chosen = Roles.ofType(COLUMNS[c], withConclave()).stream().filter(r -> pinned.contains(r.id())).count();
            // Header text reads like "Townsfolk  3", or "Townsfolk  3/7" when a target exists;
            // wanted[c] assumes the array follows COLUMNS order.
            Component header = Component.translatable("bloodtower.script.header." + COLUMNS[c].name().toLowerCase(Locale.ROOT))
                    .copy().withStyle(ChatFormatting.BOLD)
                    .append(Component.literal(wanted == null ? "  " + chosen : "  " + chosen + "/" + wanted[c]));
            graphics.drawString(font, header, x, contentTop() + 2, color);
        }

        for (Entry entry : entries) {
            boolean isPinned = pinned.contains(entry.role.id());
            boolean hover = isOver(entry, mouseX, mouseY);
            int teamColor = BotcTheme.teamColor(entry.role.type().isEvil());

            // A filled square for a pinned role, a hollow outline for an available one:
            // the marker carries the state so it reads without colour.
            if (isPinned) {
                // A 6×6 filled square from y+2 to y+8, the same box the outline uses for unpinned
                // roles.
                graphics.fill(entry.x, entry.y + 2, entry.x + 6, entry.y + 8, 0xFFCFA968);
            } else {
                BotcTheme.outline(graphics, entry.x, entry.y + 2, 6, 6,
                        hover ? 0xFF8F7440 : BotcTheme.withAlpha(teamColor, 128));
            }

            // Pinned roles draw near-white; the rest use team colour at alpha 136, raised to 216
            // under the cursor.
            int textColor = isPinned ? 0xFFF8ECCF
                    : BotcTheme.withAlpha(teamColor, hover ? 216 : 136);
            graphics.drawString(font, entry.role.displayName(), entry.x + 10, entry.y + 1, textColor);
        }

        // The hint carries the total pinned count and sits 66 px above the panel bottom, just over
        // the footer rows.
        graphics.drawCenteredString(font,
                Component.translatable("bloodtower.comp.hint", pinned.size()),
                width / 2, panelY + panelH - 66, 0xFF9C9080);
    }

    /** Team counts for the current player count, or null without a game/count. */
    private int @Nullable [] requiredCounts() {
        LobbySyncPayload s = state();
        // With no lobby, no game or no players there is no target, and headers show bare counts.
        if (s == null || !s.gameExists() || s.players().isEmpty()) {
            return null;
        }
        // baseCounts throws IllegalArgumentException for player counts it has no split for;
        // catching it lets the screen fall back to bare counts instead of failing the render.
        try {
            return RoleDistributor.baseCounts(s.players().size());
        } catch (IllegalArgumentException ignored) {
            return null; // player count without a base distribution
        }
    }

    @Override
    protected void renderOverlay(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The role description on hover.
        for (Entry entry : entries) {
            // Only the first hovered entry gets a tooltip; the return stops the loop there. The
            // last line says whether a click will add or remove.
            if (isOver(entry, mouseX, mouseY)) {
                int teamColor = BotcTheme.teamColor(entry.role.type().isEvil());
                graphics.renderComponentTooltip(font, List.of(
                                entry.role.displayName().copy()
                                        .withStyle(s -> s.withColor(teamColor).withBold(true)),
                                entry.role.description().copy().withStyle(ChatFormatting.WHITE),
                                Component.empty(),
                                Component.translatable(pinned().contains(entry.role.id())
                                                ? "bloodtower.comp.click_remove"
                                                : "bloodtower.comp.click_add")
                                        .withStyle(ChatFormatting.GRAY)),
                        mouseX, mouseY);
                return;
            }
        }
    }

    /**
     * The box is half-open on its right and bottom edges, so adjacent rows never both match.
     * Example: rows at y 40 and 49 with step 9, so a mouse at y 49 hits only the second row.
     */
    private boolean isOver(Entry entry, int mouseX, int mouseY) {
        return mouseX >= entry.x && mouseX < entry.x + entry.width
                && mouseY >= entry.y && mouseY < entry.y + rowStep;
    }

    /**
     * Position and width are fixed at init time and stay valid until the next rebuild.
     */
    private record Entry(Role role, int x, int y, int width) {
    }
}
