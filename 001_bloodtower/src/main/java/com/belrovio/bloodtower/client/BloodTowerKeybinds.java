/*
 * Defines the mod's eight keybinds and turns their queued presses into screens once per client
 * tick. handleTick works through each key's pending clicks in turn. It checks the cached
 * ClientGameState before opening the role, nomination, slayer, grimoire or guide screens. Script,
 * lobby and journal open without a check, and lobby notifies the server first. When there is no
 * player or a screen is already up, every queue is drained.
 */
package com.belrovio.bloodtower.client;

import com.belrovio.bloodtower.client.screen.GrimoireScreen;
import com.belrovio.bloodtower.client.screen.GuideScreen;
import com.belrovio.bloodtower.client.screen.HarpyGuideScreen;
import com.belrovio.bloodtower.client.screen.JournalScreen;
import com.belrovio.bloodtower.client.screen.LobbyScreen;
import com.belrovio.bloodtower.client.screen.NominateScreen;
import com.belrovio.bloodtower.client.screen.PromptScreen;
import com.belrovio.bloodtower.client.screen.RoleRevealScreen;
import com.belrovio.bloodtower.client.screen.ScriptScreen;
import com.belrovio.bloodtower.net.DayActionPayload;
import com.belrovio.bloodtower.net.LobbyActionPayload;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

/**
 * In-game keybinds under the {@code key.categories.bloodtower} category. Each
 * key opens its screen when the player is in the world with no screen open.
 */
public final class BloodTowerKeybinds {

    private BloodTowerKeybinds() {}

    /** The keybind category shown in the controls screen. */
    public static final String CATEGORY = "key.categories.bloodtower";

    /**
     * Defaults are B role, N nominate, K slayer, G grimoire, V script, H lobby, J journal and U
     * guide; each name doubles as its translation key.
     */
    public static final KeyMapping OPEN_ROLE = new KeyMapping(
            "key.bloodtower.role", GLFW.GLFW_KEY_B, CATEGORY);
    public static final KeyMapping NOMINATE = new KeyMapping(
            "key.bloodtower.nominate", GLFW.GLFW_KEY_N, CATEGORY);
    public static final KeyMapping SLAYER = new KeyMapping(
            "key.bloodtower.slayer", GLFW.GLFW_KEY_K, CATEGORY);
    public static final KeyMapping GRIMOIRE = new KeyMapping(
            "key.bloodtower.grimoire", GLFW.GLFW_KEY_G, CATEGORY);
    public static final KeyMapping SCRIPT = new KeyMapping(
            "key.bloodtower.script", GLFW.GLFW_KEY_V, CATEGORY);
    public static final KeyMapping LOBBY = new KeyMapping(
            "key.bloodtower.lobby", GLFW.GLFW_KEY_H, CATEGORY);
    public static final KeyMapping JOURNAL = new KeyMapping(
            "key.bloodtower.journal", GLFW.GLFW_KEY_J, CATEGORY);
    public static final KeyMapping GUIDE = new KeyMapping(
            "key.bloodtower.guide", GLFW.GLFW_KEY_U, CATEGORY);

    /**
     * Called every client tick. Without a player, or while a screen is open,
     * pending presses are discarded instead of opening screens.
     */
    public static void handleTick() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.screen != null) {
            drain();
            return;
        }

        // consumeClick decrements the pending click count and returns false at zero, so each loop
        // handles every press queued since the last tick. If several presses open screens, the
        // last setScreen wins.
        while (OPEN_ROLE.consumeClick()) {
            // Nothing opens until the server has sent a role.
            if (ClientGameState.myRoleId != null) {
                mc.setScreen(new RoleRevealScreen(ClientGameState.myRoleId));
            }
        }
        while (NOMINATE.consumeClick()) {
            if (ClientGameState.state != null && ClientGameState.state.canNominateNow()) {
                mc.setScreen(new NominateScreen(DayActionPayload.Action.NOMINATE));
            }
        }
        while (SLAYER.consumeClick()) {
            // active() already requires state to be non-null before youAlive is read.
            if (ClientGameState.active() && ClientGameState.state.youAlive()) {
                mc.setScreen(new NominateScreen(DayActionPayload.Action.SLAYER_SHOT));
            }
        }
        while (GRIMOIRE.consumeClick()) {
            // Opens only for the storyteller, and only once grimoire data has arrived.
            if (ClientGameState.state != null && ClientGameState.state.youAreStoryteller()
                    && ClientGameState.grimoire != null) {
                mc.setScreen(new GrimoireScreen(ClientGameState.grimoire));
            }
        }
        while (SCRIPT.consumeClick()) {
            mc.setScreen(new ScriptScreen(null));
        }
        while (LOBBY.consumeClick()) {
            openLobby();
        }
        while (JOURNAL.consumeClick()) {
            openJournal();
        }
        // A yourRole of 0 or above counts as holding a role, so a negative value falls through to
        // the general guide even when a Harpy game exists.
        while (GUIDE.consumeClick()) {
            // Players holding a Harpy role get the Harpy guide, everyone else
            // the general one.
            if (ClientGameState.harpy != null && ClientGameState.harpy.exists()
                    && ClientGameState.harpy.yourRole() >= 0) {
                mc.setScreen(new HarpyGuideScreen(null));
            } else {
                mc.setScreen(new GuideScreen(null));
            }
        }
    }

    /**
     * Reopens the last prompt while it is still live; otherwise opens the
     * Journal.
     */
    public static void openJournal() {
        Minecraft mc = Minecraft.getInstance();
        // Both checks must hold; a closed prompt, or no prompt at all, opens the Journal.
        if (ClientGameState.promptLive && ClientGameState.lastPrompt != null) {
            mc.setScreen(new PromptScreen(ClientGameState.lastPrompt));
        } else {
            mc.setScreen(new JournalScreen());
        }
    }

    /**
     * Tells the server the lobby menu was opened, then shows the lobby screen.
     */
    public static void openLobby() {
        // The OPEN action is sent on every call, before the screen is set.
        PacketDistributor.sendToServer(
                LobbyActionPayload.of(
                        LobbyActionPayload.Action.OPEN));
        Minecraft.getInstance().setScreen(new LobbyScreen());
    }

    /**
     * Empties each key's click queue without acting on it, so presses made while a screen was open
     * do not open a screen the moment it closes.
     */
    private static void drain() {
        while (OPEN_ROLE.consumeClick()) {}
        while (NOMINATE.consumeClick()) {}
        while (SLAYER.consumeClick()) {}
        while (GRIMOIRE.consumeClick()) {}
        while (SCRIPT.consumeClick()) {}
        while (LOBBY.consumeClick()) {}
        while (JOURNAL.consumeClick()) {}
        while (GUIDE.consumeClick()) {}
    }
}
