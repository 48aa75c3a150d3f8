package com.belrovio.bloodtower.client.screen;

import com.belrovio.bloodtower.client.ClientGameState;
import com.belrovio.bloodtower.client.theme.BotcButton;
import com.belrovio.bloodtower.client.theme.BotcScreen;
import com.belrovio.bloodtower.client.theme.BotcTheme;
import com.belrovio.bloodtower.hunt.HuntPlayer;
import com.belrovio.bloodtower.hunt.HuntVariant;
import com.belrovio.bloodtower.hunt.ShopItem;
import com.belrovio.bloodtower.net.HuntActionPayload;
import com.belrovio.bloodtower.net.HuntSyncPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The Hunt shop — BOTC-themed. Lists the {@link ShopItem}s buyable for the player's role in the variant, with the current price, a Buy
 * button (disabled if owned / can't afford / no free slot), and a tooltip with the item's description. Opened from the lobby.
 */
public class HuntShopScreen extends BotcScreen {

    private static final int ROW_H = 18;

    public HuntShopScreen() { super(Component.translatable("bloodtower.hunt.screen.shop"), 0xFFC0393F); }

    private HuntSyncPayload state() { return ClientGameState.hunt; }

    /** The items the player's role may buy in the synced variant — the Seeker catalogue for seekers, the Hider catalogue otherwise. */
    private List<ShopItem> buyable() {
        HuntSyncPayload s = state();
        List<ShopItem> out = new ArrayList<>();
        if (s == null) return out;
        // Any role other than SEEKER, an unknown ordinal included, gets the Hider catalogue.
        ShopItem.Side side = s.yourRole() == HuntPlayer.Role.SEEKER.ordinal() ? ShopItem.Side.SEEKER : ShopItem.Side.HIDER;
        HuntVariant variant = HuntVariant.byId(s.variantId());
        for (ShopItem item : ShopItem.values()) if (item.buyableBy(side) && item.availableIn(variant)) out.add(item);
        return out;
    }

    @Override
    protected void init() {
        List<ShopItem> items = buyable();
        // The panel height grows with the list: 5 items → 40 + 5 × 18 + 40 = 170. It is sized
        // before the null check, so with no snapshot the list is empty and the height is 80.
        setPanel(300, 40 + items.size() * ROW_H + 40);
        HuntSyncPayload s = state();
        if (s == null) { send("open"); return; } // ask for the snapshot

        // The rows start below the header and its divider, where renderContent draws the names.
        int y = contentTop() + 12 + 8;
        for (ShopItem item : items) {
            boolean owned = s.ownedIds().contains(item.id);
            boolean hasSlot = s.slotsUsed() < s.slotsMax();
            boolean afford = s.points() >= item.price;
            Button btn = addRenderableWidget(new BotcButton(panelX + panelW - 96, y, 78, 16,
                    Component.translatable(owned ? "bloodtower.hunt.shop.owned_short" : "bloodtower.hunt.shop.buy"),
                    b -> send("buy:" + item.id), owned ? 0xFF9C9080 : 0xFF64C7DE));
            // These states are fixed when the screen is built; only refresh() updates them after a
            // purchase or a points change.
            btn.active = !owned && hasSlot && afford;
            y += ROW_H;
        }
        int footerY = panelY + panelH - 26;
        addRenderableWidget(new BotcButton(width / 2 - 60, footerY, 120, 20, Component.translatable("bloodtower.screen.close"),
                b -> minecraft.setScreen(null)));
    }

    private void send(String actionWithArg) {
        // The string is split at the first colon: "buy:x" → action "buy", arg "x". Later colons
        // stay in the arg, and with no colon the whole string is the action.
        int c = actionWithArg.indexOf(':');
        if (c < 0) PacketDistributor.sendToServer(HuntActionPayload.of(actionWithArg));
        else PacketDistributor.sendToServer(new HuntActionPayload(actionWithArg.substring(0, c), actionWithArg.substring(c + 1)));
    }

    /** Called when a fresh HuntSyncPayload lands — rebuild the rows so the buy-button states stay truthful. */
    public void refresh() { rebuildWidgets(); }

    @Override
    protected void renderContent(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        HuntSyncPayload s = state();
        int cx = width / 2;
        int y = contentTop();
        if (s == null) {
            g.drawCenteredString(font, Component.translatable("bloodtower.lobby.loading"), cx, y + 20, 0xFF9C9080);
            return;
        }
        g.drawCenteredString(font, Component.translatable("bloodtower.hunt.shop.header_short", s.points(), s.slotsMax() - s.slotsUsed()),
                cx, y, 0xFFCFA968);
        y += 12;
        BotcTheme.divider(g, panelX + 24, panelX + panelW - 24, y, accent);
        y += 8;

        for (ShopItem item : buyable()) {
            boolean owned = s.ownedIds().contains(item.id);
            int nameColor = owned ? 0xFF9C9080 : 0xFFEADFC8;
            g.drawString(font, Component.translatable(item.nameKey()).append(Component.literal(" — " + item.price)),
                    panelX + 18, y + 4, nameColor, false);
            y += ROW_H;
        }
        // buyable() is rebuilt from the snapshot on every frame.
        if (buyable().isEmpty()) g.drawCenteredString(font, Component.translatable("bloodtower.hunt.shop.nothing"), cx, y + 8, 0xFF9C9080);
    }

    @Override
    protected void renderOverlay(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // a tooltip with the hovered item's description (drawn in the top overlay so it sits above the buttons)
        int y = contentTop() + 12 + 8;
        for (ShopItem item : buyable()) {
            // The hover area ends at panelW-100, short of the Buy buttons at panelW-96. Both row
            // edges are inclusive, so a shared edge belongs to the earlier row because of the
            // return.
            if (mouseX >= panelX + 18 && mouseX <= panelX + panelW - 100 && mouseY >= y && mouseY <= y + ROW_H) {
                g.renderTooltip(font, Component.translatable(item.descKey()), mouseX, mouseY);
                return;
            }
            y += ROW_H;
        }
    }
}
