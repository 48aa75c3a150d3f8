/*
 * Client-only entry point and event handlers. At startup it registers the eight keybinds and two
 * HUD layers. On each client tick it lets the keybinds open screens, and on logout it clears every
 * piece of cached game state.
 */
package com.belrovio.bloodtower.client;

import com.belrovio.bloodtower.BloodTower;
import com.belrovio.bloodtower.client.hud.GameHud;
import com.belrovio.bloodtower.client.hud.HarpyHud;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

@Mod(value = BloodTower.MODID, dist = Dist.CLIENT)
public class BloodTowerClient {
    /**
     * Constructed only on the physical client and does nothing itself; the nested subscribers do
     * the work.
     */
    public BloodTowerClient(ModContainer container) {
    }

    /** Keybind and HUD layer registration, client side only. */
    @EventBusSubscriber(modid = BloodTower.MODID, value = Dist.CLIENT)
    static final class ModBus {
        @SubscribeEvent
        static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
            // A key left out of this list is not offered in the controls screen.
            event.register(BloodTowerKeybinds.OPEN_ROLE);
            event.register(BloodTowerKeybinds.NOMINATE);
            event.register(BloodTowerKeybinds.SLAYER);
            event.register(BloodTowerKeybinds.GRIMOIRE);
            event.register(BloodTowerKeybinds.SCRIPT);
            event.register(BloodTowerKeybinds.LOBBY);
            event.register(BloodTowerKeybinds.JOURNAL);
            event.register(BloodTowerKeybinds.GUIDE);
        }

        @SubscribeEvent
        static void onRegisterGuiLayers(RegisterGuiLayersEvent event) {
            // Both layers draw above all vanilla layers; the Harpy layer, registered second, is
            // drawn over the game layer.
            event.registerAboveAll(ResourceLocation.fromNamespaceAndPath(BloodTower.MODID, "game_hud"),
                    new GameHud());
            event.registerAboveAll(ResourceLocation.fromNamespaceAndPath(BloodTower.MODID, "harpy_hud"),
                    new HarpyHud());
        }
    }

    /** Client game-bus: keybind ticking and per-client state resets. */
    @EventBusSubscriber(modid = BloodTower.MODID, value = Dist.CLIENT)
    static final class GameBus {
        @SubscribeEvent
        static void onClientTick(ClientTickEvent.Post event) {
            BloodTowerKeybinds.handleTick();
        }

        @SubscribeEvent
        static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
            // Uses resetAll rather than reset, so lobby and mode syncs from one server do not
            // carry over to the next.
            ClientGameState.resetAll();
        }
    }
}
