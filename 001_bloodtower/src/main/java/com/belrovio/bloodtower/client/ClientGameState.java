package com.belrovio.bloodtower.client;

import com.belrovio.bloodtower.game.prompt.PromptKind;
import com.belrovio.bloodtower.net.GameStateSyncPayload;
import com.belrovio.bloodtower.net.GrimoirePayload;
import com.belrovio.bloodtower.net.HarpySyncPayload;
import com.belrovio.bloodtower.net.HuntSyncPayload;
import com.belrovio.bloodtower.net.LobbySyncPayload;
import com.belrovio.bloodtower.net.PaintballSyncPayload;
import com.belrovio.bloodtower.net.PromptPayload;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * What the server has told this client about the games. Plain static state,
 * read by screens and the HUD. Cleared on logout.
 */
public final class ClientGameState {

    private ClientGameState() {}

    @Nullable public static GameStateSyncPayload state;
    @Nullable public static String myRoleId;
    @Nullable public static GrimoirePayload grimoire;
    @Nullable public static LobbySyncPayload lobby;
    @Nullable public static HuntSyncPayload hunt;
    @Nullable public static PaintballSyncPayload paintball;
    @Nullable public static HarpySyncPayload harpy;

    /** Most entries the journal keeps; the oldest are dropped first. */
    private static final int JOURNAL_LIMIT = 64;
    /** The most recent prompt. */
    @Nullable public static PromptPayload lastPrompt;
    /** Whether {@link #lastPrompt} is still open. Once closed, the journal key
     *  opens the Journal instead of the prompt. */
    public static boolean promptLive = false;
    /** INFO prompts with text, oldest first. */
    public static final List<PromptPayload> journal = new ArrayList<>();

    /** Whether a game is running. */
    public static boolean active() {
        // False until the first game sync arrives and after any reset.
        return state != null && state.gameActive();
    }

    public static void onPrompt(PromptPayload payload) {
        // Every prompt, of any kind, becomes the live one. That includes INFO prompts left out of
        // the journal.
        lastPrompt = payload;
        promptLive = true;
        // Only INFO prompts with a non-blank body go into the journal.
        if (payload.kind() == PromptKind.INFO
                && !payload.body().getString().isBlank()) {
            journal.add(payload);
            while (journal.size() > JOURNAL_LIMIT) journal.remove(0);
        }
    }

    /**
     * Marks the live prompt closed when {@code promptId} is its id, or for
     * {@code -1}, which closes it whatever its id. Any other id leaves it open.
     */
    public static void onPromptClosed(int promptId) {
        // -1 is a wildcard; with no prompt this does nothing.
        if (lastPrompt != null && (promptId == -1 || lastPrompt.promptId() == promptId)) {
            promptLive = false;
        }
    }

    /**
     * Clears the round's state — state, role, grimoire, live prompt, journal.
     * The lobby and mode syncs stay; {@link #resetAll()} clears those as well.
     */
    public static void reset() {
        // Keeps lobby, hunt, paintball and harpy.
        state = null;
        myRoleId = null;
        grimoire = null;
        lastPrompt = null;
        promptLive = false;
        journal.clear();
    }

    /**
     * Called on logout.
     */
    public static void resetAll() {
        reset();
        lobby = null;
        hunt = null;
        paintball = null;
        harpy = null;
    }
}
