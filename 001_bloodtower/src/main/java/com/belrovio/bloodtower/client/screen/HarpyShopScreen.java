/*
 * Lists harpy shop items from the synced harpy state, with one buy button per item that sends a
 * BUY action carrying the item id to the server. Items are listed only when the state reports role
 * 0, and the panel height grows with the number of rows. Each button's label, colour and enabled
 * state are fixed when init runs, so refresh must be called to rebuild them after new state
 * arrives. renderOverlay steps through the same row positions as init to find the hovered row and
 * show its details.
 */
package com.belrovio.bloodtower.client.screen;

import com.belrovio.bloodtower.client.ClientGameState;
import com.belrovio.bloodtower.client.theme.BotcButton;
import com.belrovio.bloodtower.client.theme.BotcScreen;
import com.belrovio.bloodtower.client.theme.BotcTheme;
import com.belrovio.bloodtower.harpy.HarpyShopItem;
import com.belrovio.bloodtower.net.HarpyActionPayload;
import com.belrovio.bloodtower.net.HarpySyncPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/** The harpy shop: role 0 spends points on items. */
public class HarpyShopScreen extends BotcScreen {

    private final List<HarpyShopItem> listed = new ArrayList<>();

    public HarpyShopScreen() {
        super(Component.translatable("bloodtower.harpy.screen.shop"), 0xFFC0393F);
    }

    /**
     * Read live from ClientGameState on each call, and null until harpy state has been received.
     */
    private HarpySyncPayload state() {
        return ClientGameState.harpy;
    }

    @Override
    protected void init() {
        HarpySyncPayload s = state();
        listed.clear();
        // Players whose role is not 0, or with no state, get an empty list, so only the close
        // button is built.
        if (s != null && s.yourRole() == 0) {
            listed.addAll(List.of(HarpyShopItem.values()));
        }

        // The height is 74 for the header and footer, plus 24 per row, plus 34 for the close
        // button, capped to the screen: 5 items give 228, none give 108.
        setPanel(Math.min(width - 16, 360), Math.min(height - 16, 74 + listed.size() * 24 + 34));
        // Rows start 26 px below the content top, below the purse line and divider drawn in
        // renderContent.
        int y = contentTop() + 26;
        for (HarpyShopItem item : listed) {
            boolean owned = s != null && s.ownedIds().contains(item.id);
            boolean afford = s != null && s.points() >= item.price;
            Component label = Component.translatable(item.nameKey()).copy()
                .append(Component.literal(owned ? "  ✔" : "  · " + item.price));
            BotcButton button = new BotcButton(panelX + 18, y, panelW - 36, 20, label,
                b -> PacketDistributor.sendToServer(
                    HarpyActionPayload.of(HarpyActionPayload.Action.BUY, item.id)),
                owned ? 0xFF64C7DE : item.passive ? 0xFF8D6FC0 : accent);
            // An item can be bought only if it is not owned and the points cover its price; for
            // example 40 points against a price of 50 disables the button.
            button.active = !owned && afford;
            addRenderableWidget(button);
            y += 24;
        }
        addRenderableWidget(new BotcButton(width / 2 - 60, panelY + panelH - 26, 120, 20,
            Component.translatable("bloodtower.screen.close"), b -> minecraft.setScreen(null)));
    }

    public void refresh() {
        rebuildWidgets();
    }

    @Override
    protected void renderContent(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        HarpySyncPayload s = state();
        int cx = width / 2;
        int y = contentTop();
        // A missing or non-existent game shows only this message, though any buttons built by init
        // are still drawn.
        if (s == null || !s.exists()) {
            graphics.drawCenteredString(font, Component.translatable("bloodtower.harpy.error.none"),
                cx, y + 20, 0xFF9C9080);
            return;
        }
        graphics.drawCenteredString(font, Component.translatable("bloodtower.harpy.shop.purse", s.points()),
            cx, y, 0xFFCFA968);
        y += 12;
        BotcTheme.divider(graphics, panelX + 24, panelX + panelW - 24, y, accent);
        // The empty-shop message appears for anyone whose role is not 0.
        if (listed.isEmpty()) {
            graphics.drawCenteredString(font, Component.translatable("bloodtower.harpy.shop.nothing"),
                cx, y + 20, 0xFF9C9080);
        }
    }

    @Override
    protected void renderOverlay(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int y = contentTop() + 26;
        HarpySyncPayload s = state();
        for (HarpyShopItem item : listed) {
            // The hit area matches the button's horizontal span and 20 px height, and y advances
            // by the same 24 px step as init, so the hovered row matches its button.
            if (mouseX >= panelX + 18 && mouseX < panelX + panelW - 18 && mouseY >= y && mouseY < y + 20) {
                List<Component> lines = new ArrayList<>();
                lines.add(Component.translatable(item.nameKey()).copy().withStyle(ChatFormatting.BOLD));
                lines.add(Component.translatable(item.descKey()).copy().withStyle(ChatFormatting.WHITE));
                lines.add(Component.empty());
                lines.add(Component.translatable(item.passive ? "bloodtower.harpy.shop.passive"
                    : "bloodtower.harpy.shop.charges", item.charges).withStyle(ChatFormatting.GRAY));
                if (s != null && s.ownedIds().contains(item.id)) {
                    // ownedIds and ownedCharges are read as parallel lists, so the index of the id
                    // picks that item's remaining charges.
                    int i = s.ownedIds().indexOf(item.id);
                    lines.add(Component.translatable("bloodtower.harpy.shop.owned", s.ownedCharges().get(i))
                        .withStyle(ChatFormatting.GREEN));
                }
                graphics.renderComponentTooltip(font, lines, mouseX, mouseY);
                return;
            }
            y += 24;
        }
    }
}
