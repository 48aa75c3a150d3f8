/*
 * Holds the static client receivers for the mod's payloads. Each one first caches the payload or
 * its key field in ClientGameState's static fields, then opens, updates or closes a screen. Sync
 * payloads only refresh a matching screen that is already open, and screens opened later read the
 * cached state. Prompt ids are tracked both in ClientGameState and on the open screen, so a close
 * message can tell whether it targets the current screen.
 */
package com.belrovio.bloodtower.client.net;

import com.belrovio.bloodtower.client.ClientGameState;
import com.belrovio.bloodtower.client.screen.CompositionScreen;
import com.belrovio.bloodtower.client.screen.ConclaveScreen;
import com.belrovio.bloodtower.client.screen.GameEndScreen;
import com.belrovio.bloodtower.client.screen.GrimoireScreen;
import com.belrovio.bloodtower.client.screen.HarpyGuideScreen;
import com.belrovio.bloodtower.client.screen.HarpyShopScreen;
import com.belrovio.bloodtower.client.screen.HuntLobbyScreen;
import com.belrovio.bloodtower.client.screen.HuntShopScreen;
import com.belrovio.bloodtower.client.screen.LobbyScreen;
import com.belrovio.bloodtower.client.screen.NominateScreen;
import com.belrovio.bloodtower.client.screen.PaintballLobbyScreen;
import com.belrovio.bloodtower.client.screen.PaintballShopScreen;
import com.belrovio.bloodtower.client.screen.PromptScreen;
import com.belrovio.bloodtower.client.screen.RoleRevealScreen;
import com.belrovio.bloodtower.client.screen.ScriptScreen;
import com.belrovio.bloodtower.client.screen.TaskScreen;
import com.belrovio.bloodtower.game.prompt.PromptKind;
import com.belrovio.bloodtower.harpy.HarpyTask;
import com.belrovio.bloodtower.net.ClosePromptPayload;
import com.belrovio.bloodtower.net.DayActionPayload;
import com.belrovio.bloodtower.net.GameEndPayload;
import com.belrovio.bloodtower.net.GameStateSyncPayload;
import com.belrovio.bloodtower.net.GrimoirePayload;
import com.belrovio.bloodtower.net.HarpySyncPayload;
import com.belrovio.bloodtower.net.HuntSyncPayload;
import com.belrovio.bloodtower.net.LobbySyncPayload;
import com.belrovio.bloodtower.net.OpenGuiPayload;
import com.belrovio.bloodtower.net.PaintballSyncPayload;
import com.belrovio.bloodtower.net.PromptPayload;
import com.belrovio.bloodtower.net.RoleRevealPayload;
import com.belrovio.bloodtower.net.TaskOpenPayload;

import net.minecraft.client.Minecraft;

/**
 * Client-side receivers for every BloodTower payload.
 */
public final class ClientPayloadHandler {
    private ClientPayloadHandler() {}

    public static void handlePrompt(PromptPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        // The prompt is recorded in client state before any screen decision, including the path
        // where it rides on the grimoire.
        ClientGameState.onPrompt(payload);
        // Info prompts ride over an open read-only grimoire instead of covering it.
        if (mc.screen instanceof GrimoireScreen grimoire && grimoire.isReadOnly()
                && payload.kind() == PromptKind.INFO) {
            // Stores the prompt id on the grimoire so a later close for that id clears it via
            // ackPromptId().
            grimoire.setAckPrompt(payload.promptId());
            return;
        }
        mc.setScreen(new PromptScreen(payload));
    }

    public static void handleClosePrompt(ClosePromptPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        // State is updated for every close, but the screen closes only on an id match; an
        // unrelated open screen stays up.
        ClientGameState.onPromptClosed(payload.promptId());
        // Only close the screen for the prompt it names (-1 closes any).
        if (mc.screen instanceof PromptScreen prompt
                && (payload.promptId() == -1 || prompt.promptId() == payload.promptId())) {
            mc.setScreen(null);
        } else if (mc.screen instanceof GrimoireScreen grimoire
                && (payload.promptId() == -1 || grimoire.ackPromptId() == payload.promptId())) {
            mc.setScreen(null);
        }
    }

    public static void handleGameState(GameStateSyncPayload payload) {
        ClientGameState.state = payload;
        // The payload is stored first, and reset() runs whenever the game is reported inactive;
        // the HUD also checks gameActive() and hides itself.
        if (!payload.gameActive()) ClientGameState.reset();
    }

    public static void handleRoleReveal(RoleRevealPayload payload) {
        // The role id is cached before the reveal screen opens, so the HUD role chip can resolve
        // it.
        ClientGameState.myRoleId = payload.roleId();
        Minecraft.getInstance().setScreen(new RoleRevealScreen(payload.roleId()));
    }

    public static void handleGrimoire(GrimoirePayload payload) {
        ClientGameState.grimoire = payload;
        Minecraft mc = Minecraft.getInstance();
        // A read-only grimoire always opens a new screen; an editable one only updates an editable
        // screen already open. In any other case it is just cached, and the "grimoire" GUI id
        // later opens it from that cache.
        if (payload.readOnly()) {
            mc.setScreen(new GrimoireScreen(payload));
        } else if (mc.screen instanceof GrimoireScreen grimoire && !grimoire.isReadOnly()) {
            grimoire.update(payload);
        }
    }

    public static void handleGameEnd(GameEndPayload payload) {
        Minecraft.getInstance().setScreen(new GameEndScreen(payload));
    }

    public static void handleLobby(LobbySyncPayload payload) {
        ClientGameState.lobby = payload;
        Minecraft mc = Minecraft.getInstance();
        // Only the screen currently open is refreshed; at most one of these branches runs.
        if (mc.screen instanceof LobbyScreen lobby) lobby.refresh();
        else if (mc.screen instanceof ConclaveScreen conclave) conclave.refresh();
        else if (mc.screen instanceof CompositionScreen comp) comp.refresh();
    }

    public static void handleHunt(HuntSyncPayload payload) {
        ClientGameState.hunt = payload;
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof HuntLobbyScreen lobby) lobby.refresh();
        else if (mc.screen instanceof HuntShopScreen shop) shop.refresh();
    }

    public static void handleHarpy(HarpySyncPayload payload) {
        ClientGameState.harpy = payload;
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof HarpyShopScreen shop) shop.refresh();
    }

    public static void handlePaintball(PaintballSyncPayload payload) {
        ClientGameState.paintball = payload;
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof PaintballLobbyScreen lobby) lobby.refresh();
        else if (mc.screen instanceof PaintballShopScreen shop) shop.refresh();
    }

    public static void handleOpenGui(OpenGuiPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        // GUI ids are matched as exact strings; an unknown id leaves the current screen unchanged.
        switch (payload.guiId()) {
            case "lobby" -> mc.setScreen(new LobbyScreen());
            case "conclave" -> mc.setScreen(new ConclaveScreen(null));
            case "script" -> mc.setScreen(new ScriptScreen(null));
            // Nominate and slayer share NominateScreen, differing only in the day action it will
            // send.
            case "nominate" -> mc.setScreen(new NominateScreen(DayActionPayload.Action.NOMINATE));
            case "slayer" -> mc.setScreen(new NominateScreen(DayActionPayload.Action.SLAYER_SHOT));
            case "hunt_lobby" -> mc.setScreen(new HuntLobbyScreen());
            case "hunt_shop" -> mc.setScreen(new HuntShopScreen());
            case "paintball_lobby" -> mc.setScreen(new PaintballLobbyScreen());
            case "paintball_shop" -> mc.setScreen(new PaintballShopScreen());
            case "harpy_shop" -> mc.setScreen(new HarpyShopScreen());
            case "harpy_guide" -> mc.setScreen(new HarpyGuideScreen(null));
            case "grimoire" -> mc.setScreen(new GrimoireScreen(ClientGameState.grimoire));
            default -> {}
        }
    }

    public static void handleTaskOpen(TaskOpenPayload payload) {
        // When the task id does not resolve, nothing opens and the current screen stays.
        HarpyTask task = HarpyTask.byId(payload.taskId());
        if (task != null) Minecraft.getInstance().setScreen(new TaskScreen(task, payload.pos()));
    }
}
