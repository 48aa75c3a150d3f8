package com.belrovio.bloodtower.conclave;

import com.belrovio.bloodtower.game.Game;
import com.belrovio.bloodtower.game.PlayerState;

/**
 * Conclave state for one game: the prowl, the clues and the night's traces.
 */
public final class ConclaveState {

    private final Game game;
    private final ProwlManager prowl;
    private final ClueManager clues;
    /**
     * Made once per game and reused, and emptied at dusk and on cleanup.
     */
    private final TraceRecorder traces = new TraceRecorder();

    public ConclaveState(Game game) {
        this.game = game;
        this.prowl = new ProwlManager(game);
        this.clues = new ClueManager(game);
    }

    public ProwlManager prowl() {
        return prowl;
    }

    public ClueManager clues() {
        return clues;
    }

    public TraceRecorder traces() {
        return traces;
    }

    public boolean enabled() {
        return game.settings().conclave.enabled;
    }

    public void tick() {
        if (!enabled()) return;
        prowl.tick();
        clues.tick();
    }

    /** Resets daily examinations and lays clues from the night's traces. */
    public void onDawn() {
        // Returns early when Conclave is off, so examination counts are left as they are.
        if (!enabled()) return;
        for (PlayerState p : game.playersInSeatOrder()) {
            p.investigationsToday = 0;
        }
        // Resets counts before laying clues. spawnFromTraces clears yesterday's clues itself.
        clues.spawnFromTraces(traces);
    }

    /** Removes all clues and forgets the traces. */
    public void onDusk() {
        if (!enabled()) return;
        // Clues vanish at dusk, and traces are cleared so the coming night records fresh ones.
        clues.clear();
        traces.clear();
    }

    /**
     * Runs even when Conclave is disabled, so anything left over is still torn down.
     */
    public void cleanup() {
        prowl.abort();
        clues.clear();
        traces.clear();
    }
}
