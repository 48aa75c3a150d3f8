/*
 * Lists every PaintballShopItem as a row: renderContent draws the name and price, init adds a buy
 * button, and renderOverlay shows the description on hover. All three walk the items in the same
 * order from contentTop() + 20 in ROW_H steps, so a change to that offset or step must be made in
 * every method. A buy sends "buy:<id>", which send splits into action and argument. The points,
 * slots and owned items only change when the next sync arrives and refresh rebuilds the buttons.
 */
package com.belrovio.bloodtower.client.screen;

import com.belrovio.bloodtower.client.ClientGameState;
import com.belrovio.bloodtower.client.theme.BotcButton;
import com.belrovio.bloodtower.client.theme.BotcScreen;
import com.belrovio.bloodtower.client.theme.BotcTheme;
import com.belrovio.bloodtower.net.PaintballActionPayload;
import com.belrovio.bloodtower.net.PaintballSyncPayload;
import com.belrovio.bloodtower.paintball.PaintballShopItem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Buy shop — a {@link BotcScreen} on the paintball accent, buy-only (rows mirror
 * {@link PaintballShopItem}, cost shown, owned greyed, free slots + points gate the buttons).
 */
public class PaintballShopScreen extends BotcScreen {

    private static final int ACCENT = 0xFF4FA8D8;
    private static final int ROW_H = 18;

    public PaintballShopScreen() {
        super(Component.translatable("bloodtower.paintball.screen.shop"), ACCENT);
    }

    private PaintballSyncPayload s() {
        return ClientGameState.paintball;
    }

    @Override
    protected void init() {
        PaintballShopItem[] items = PaintballShopItem.values();
        // 40 px above the rows and 40 below, which leaves room for the Close button 26 px above
        // the bottom. With 5 items the panel is 170 px tall.
        setPanel(300, 40 + items.length * ROW_H + 40);
        PaintballSyncPayload st = s();
        if (st == null) {
            // Without a snapshot, no buttons are built, not even Close, until a rebuild after the
            // sync.
            send("open");
            return;
        }
        // The rows start below the header and its divider, where renderContent draws the names.
        int y = contentTop() + 12 + 8;
        for (PaintballShopItem item : items) {
            boolean owned = st.ownedIds().contains(item.id);
            // Same for every row: a buy needs at least one free slot.
            boolean cap = st.slotsUsed() < st.slotsMax();
            boolean afford = st.points() >= item.price;
            // The 78 px button ends 18 px from the panel's right edge, clear of the tooltip zone
            // that stops 100 px from that edge.
            BotcButton btn = new BotcButton(panelX + panelW - 96, y, 78, 16,
                    Component.translatable(owned ? "bloodtower.hunt.shop.owned_short"
                            : "bloodtower.hunt.shop.buy"),
                    b -> send("buy:" + item.id), owned ? 0xFF9C9080 : 0xFF64C7DE);
            btn.active = !owned && cap && afford;
            addRenderableWidget(btn);
            y += ROW_H;
        }
        addRenderableWidget(new BotcButton(width / 2 - 60, panelY + panelH - 26, 120, 20,
                Component.translatable("bloodtower.screen.close"), b -> minecraft.setScreen(null)));
    }

    /** Sends "action" or "action:arg" as a paintball action. */
    private static void send(String actionWithArg) {
        // Splits at the first colon: "buy:x" becomes action "buy" with argument "x". Text without
        // a colon goes through PaintballActionPayload.of.
        int i = actionWithArg.indexOf(':');
        if (i < 0) {
            PacketDistributor.sendToServer(PaintballActionPayload.of(actionWithArg));
        } else {
            PacketDistributor.sendToServer(new PaintballActionPayload(
                    actionWithArg.substring(0, i), actionWithArg.substring(i + 1)));
        }
    }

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
        // The header shows current points and free slots, computed as max minus used.
        g.drawCenteredString(font, Component.translatable("bloodtower.hunt.shop.header_short",
                        st.points(), st.slotsMax() - st.slotsUsed()),
                cx, y, 0xFFCFA968);
        y += 12;
        BotcTheme.divider(g, panelX + 24, panelX + panelW - 24, y, accent);
        y += 8;
        for (PaintballShopItem item : PaintballShopItem.values()) {
            boolean owned = st.ownedIds().contains(item.id);
            int color = owned ? 0xFF9C9080 : 0xFFEADFC8;
            // Shifted 4 px down inside the 18 px row so the text lines up with the 16 px button
            // beside it.
            g.drawString(font, Component.translatable(item.nameKey())
                            .append(Component.literal(" — " + item.price)),
                    panelX + 18, y + 4, color, false);
            y += ROW_H;
        }
    }

    @Override
    protected void renderOverlay(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        PaintballShopItem[] items = PaintballShopItem.values();
        int y = contentTop() + 12 + 8;
        for (PaintballShopItem item : items) {
            // At a row boundary, mouseY == y + ROW_H also matches the next row, but the earlier
            // row wins because of the return.
            if (mouseX >= panelX + 18 && mouseX <= panelX + panelW - 100
                    && mouseY >= y && mouseY <= y + ROW_H) {
                g.renderTooltip(font, Component.translatable(item.descKey()), mouseX, mouseY);
                return;
            }
            y += ROW_H;
        }
    }
}
