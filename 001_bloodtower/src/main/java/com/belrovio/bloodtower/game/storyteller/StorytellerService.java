package com.belrovio.bloodtower.game.storyteller;

import com.belrovio.bloodtower.game.Game;
import com.belrovio.bloodtower.game.prompt.PromptKind;
import com.belrovio.bloodtower.net.PromptPayload;

import java.util.List;
import java.util.Optional;
import java.util.function.IntConsumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/**
 * The Storyteller as a <em>game service</em>: anything that needs an editorial
 * decision asks here, and when there is no Storyteller to answer, the default
 * is taken so the cycle never stops.
 */
public final class StorytellerService {
    private final Game game;

    public StorytellerService(Game game) {
        this.game = game;
    }

    /**
     * Asks the Storyteller for a choice and delivers the decision to
     * {@code onDecided}. Two kinds of "no": if nobody is assigned / connected,
     * the default is delivered at once; if the Storyteller doesn't answer
     * within the timeout, the default is delivered as well.
     */
    public void decide(Component title, Component body, List<Component> options,
                       int defaultIndex, IntConsumer onDecided) {
        // Null both when no Storyteller is assigned and when the assigned one is offline. Either
        // way onDecided runs synchronously, before decide returns.
        ServerPlayer st = storytellerOnline();
        if (st == null) { // nobody to ask — the default is the decision (no delay)
            onDecided.accept(defaultIndex);
            return;
        }
        List<PromptPayload.Option> opts = options.stream()
                .map(label -> new PromptPayload.Option(label, Optional.empty()))
                .toList();
        // The timeout is stDecisionSeconds converted to ticks. The answer callback reads only the
        // first returned index.
        game.prompts().send(st, PromptKind.DECISION, title, body, 1, opts,
                game.settings().ticks(game.settings().stDecisionSeconds), defaultIndex,
                indices -> onDecided.accept(indices.get(0)),
                () -> onDecided.accept(defaultIndex)); // timeout: fall back to the default
    }

    @Nullable
    public ServerPlayer storytellerOnline() {
        if (game.storytellerUuid() == null) return null;
        return game.server().getPlayerList().getPlayer(game.storytellerUuid());
    }

    /** False = no Storyteller assigned: the fallbacks decide. */
    public boolean hasHumanStoryteller() {
        // Still true while the assigned Storyteller is offline; use storytellerOnline to know
        // whether anyone can answer.
        return game.storytellerUuid() != null;
    }
}
