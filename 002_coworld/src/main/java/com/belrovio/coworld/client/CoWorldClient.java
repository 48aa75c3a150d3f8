/*
 * Wires the mod's client side into NeoForge when the client loads: the mod bus gets two key
 * mappings, the grave renderer, five HUD layers and the colour, boss-model and boss-layer hooks,
 * and the game bus gets tick, logout and world-render listeners. Each client tick drains queued
 * presses of both keys and turns each press into a menu-action packet, but only while a player
 * exists and no screen is open. Logging out resets the client-side state holders before the next
 * connection. The arrival banner is drawn here from a start time held by ClientWorldState and
 * fades in, holds and fades out within BANNER_MILLIS.
 */
package com.belrovio.coworld.client;

import com.belrovio.coworld.client.boss.BossLayers;
import com.belrovio.coworld.client.boss.BossModels;
import com.belrovio.coworld.client.gui.Ui;
import com.belrovio.coworld.content.CoWorldContent;
import com.belrovio.coworld.content.ModGate;
import com.belrovio.coworld.net.MenuActionPayload;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ReceivingLevelScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;
import org.lwjgl.glfw.GLFW;

/**
 * Loaded only on the physical client; NeoForge passes the mod event bus to the constructor, and
 * every registration happens there.
 */
@Mod(value = "coworld", dist = Dist.CLIENT)
public class CoWorldClient {

    // J = progression, K = the menu (both rebindable in controls).
    public static final KeyMapping MENU_KEY = new KeyMapping(
            "key.coworld.menu", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_K, "key.categories.coworld");
    public static final KeyMapping PROGRESS_KEY = new KeyMapping(
            "key.coworld.progress", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_J, "key.categories.coworld");

    public CoWorldClient(IEventBus modBus) {
        // Hands the shared gate a method reference, so any later read of ModGate.clientActive
        // queries ClientWorldState live rather than a stored value.
        ModGate.clientActive = ClientWorldState::isActive;

        // Key mappings have to be registered in this event to show up in the controls screen and
        // to receive input.
        modBus.addListener((RegisterKeyMappingsEvent event) -> {
            event.register(MENU_KEY);
            event.register(PROGRESS_KEY);
        });
        modBus.addListener((EntityRenderersEvent.RegisterRenderers event) ->
                event.registerBlockEntityRenderer(CoWorldContent.GRAVE_ENTITY.get(), GraveRenderer::new));

        // The banner sits above the vanilla title layer; the three layers registered below chat
        // are each inserted directly under it.
        modBus.addListener((RegisterGuiLayersEvent event) -> {
            event.registerAbove(VanillaGuiLayers.TITLE,
                    ResourceLocation.fromNamespaceAndPath("coworld", "world_banner"),
                    (g, d) -> renderBanner(g));
            // Thermometer above the hotbar; season, coins and game HUD below the chat.
            event.registerAbove(VanillaGuiLayers.HOTBAR,
                    ResourceLocation.fromNamespaceAndPath("coworld", "thermometer"),
                    (g, d) -> WorldOverlays.renderThermometer(g));
            event.registerBelow(VanillaGuiLayers.CHAT,
                    ResourceLocation.fromNamespaceAndPath("coworld", "season"),
                    (g, d) -> SeasonClient.renderIndicator(g));
            event.registerBelow(VanillaGuiLayers.CHAT,
                    ResourceLocation.fromNamespaceAndPath("coworld", "coins"),
                    (g, d) -> EconomyClient.renderCounter(g));
            event.registerBelow(VanillaGuiLayers.CHAT,
                    ResourceLocation.fromNamespaceAndPath("coworld", "game"),
                    (g, d) -> GameHud.render(g));
        });
        modBus.addListener(SeasonClient::registerColors);
        modBus.addListener(BossModels::register);
        modBus.addListener(BossLayers::addLayers);

        // Runs after each client tick; each while loop drains every click queued since the last
        // tick, so three quick presses send three packets, and presses made with no player or with
        // a screen open are consumed and dropped.
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post event) -> {
            Minecraft mc = Minecraft.getInstance();
            while (PROGRESS_KEY.consumeClick()) {
                if (mc.player != null && mc.screen == null) {
                    ClientNet.send(new MenuActionPayload(MenuActionPayload.Action.PROGRESS, ""));
                }
            }
            DoubleJumpClient.tick(mc);
            while (MENU_KEY.consumeClick()) {
                if (mc.player != null && mc.screen == null) {
                    ClientNet.send(new MenuActionPayload(MenuActionPayload.Action.LIST, ""));
                }
            }
        });
        // Resets each client-side holder on logout so values from this session are not reused by
        // the next connection.
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut event) -> {
            ClientWorldState.reset();
            WorldOverlays.reset();
            EconomyClient.reset();
            GameHud.reset();
        });
        NeoForge.EVENT_BUS.addListener(WorldOverlays::renderWaypoints);
        NeoForge.EVENT_BUS.addListener(WorldOverlays::renderLockedSlots);
        ClientRules.register();
    }

    /** How long the arrival banner stays up, in ms. */
    private static final long BANNER_MILLIS = 5000;

    /**
     * Returns early when there is no start time (0), when the banner is older than BANNER_MILLIS,
     * or when the GUI is hidden; worldVisible tells ClientWorldState whether a level is loaded and
     * the loading screen is gone.
     */
    private static void renderBanner(GuiGraphics g) {
        Minecraft mc = Minecraft.getInstance();
        boolean worldVisible = mc.level != null && !(mc.screen instanceof ReceivingLevelScreen);
        long start = ClientWorldState.bannerStart(worldVisible);
        if (start == 0) {
            return;
        }
        long age = System.currentTimeMillis() - start;
        if (age > BANNER_MILLIS) {
            return;
        }
        // Hidden together with the rest of the GUI (F1).
        if (mc.options.hideGui) {
            return;
        }
        // Fade in over 400ms, hold, fade out over the last second.
        float alpha = age < 400 ? age / 400f
                : (age > BANNER_MILLIS - 1000 ? (BANNER_MILLIS - age) / 1000f : 1f);
        // At age 0 or exactly 5000 the raw alpha is 0, so the clamp keeps a faint minimum instead.
        alpha = Mth.clamp(alpha, 0.02f, 1f);

        var font = mc.font;
        Component name = ClientWorldState.worldName();
        Component sub = Component.translatable("coworld.banner.welcome");
        // The name is drawn at 1.5x, so its measured width is scaled to match; the extra 46 covers
        // the emblem and margins, e.g. name 100 → 150, subtitle 120 → w = 196.
        int nameW = (int) (font.width(name) * 1.5f);
        int w = Math.max(nameW, font.width(sub)) + 46;
        int x = (g.guiWidth() - w) / 2;
        // Slides down a few pixels into place while it fades in.
        int y = 18 + (int) ((1f - Math.min(1f, age / 400f)) * -10);

        // The colour tint fades the panel and emblem sprites; it is reset to opaque before the
        // text because the text carries its own alpha in the ARGB colour.
        g.setColor(1f, 1f, 1f, alpha);
        RenderSystem.enableBlend();
        g.blitSprite(Ui.PANEL, x, y, w, 34);
        g.blitSprite(Ui.EMBLEM, x + 7, y + 5, 24, 24);
        g.setColor(1f, 1f, 1f, 1f);
        // Vanilla font rendering treats colours with almost no alpha bits as fully opaque, so the
        // floor of 4 keeps faded text faint rather than solid.
        int alphaBits = Math.max(4, (int) (alpha * 255)) << 24;
        g.drawString(font, sub, x + 36, y + 6, 0x8a90a8 | alphaBits, false);
        var pose = g.pose();
        // The name is drawn at origin (x + 36, y + 17) and scaled 1.5x; popPose restores the pose
        // for later layers.
        pose.pushPose();
        pose.translate(x + 36, y + 17, 0);
        pose.scale(1.5f, 1.5f, 1f);
        g.drawString(font, name, 0, 0, 0x3fd1c3 | alphaBits, true);
        pose.popPose();
        RenderSystem.disableBlend();
    }
}
