package com.belrovio.bloodtower.game.prompt;

import com.belrovio.bloodtower.net.ClosePromptPayload;
import com.belrovio.bloodtower.net.PromptPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Modal prompt system.
 *
 * <p>Every prompt has a timeout that runs the caller's timeout callback.
 *
 * <p>The service does NOT render and does NOT decide outcomes: the client only
 * reports what was selected, and the callback supplied when the prompt is
 * created resolves it.
 *
 * <p>Prompts without a target player expire on the next tick; player prompts
 * are tracked by id and resolved in {@link #handleResponse} or when
 * {@link #tick} finds them expired.
 */
public final class PromptService {

    private record Pending(
            /** Null when there is no target player; the prompt then times out on the next tick. */
            @Nullable UUID player,
            int optionCount,
            int requiredChoices,
            long expiryTick,
            Consumer<List<Integer>> onAnswer,
            Runnable onTimeout) {
    }

    private final MinecraftServer server;
    private final Map<Integer, Pending> pending = new HashMap<>();
    private int nextId = 1;
    private long now = 0;

    public PromptService(MinecraftServer server) {
        this.server = server;
    }

    /**
     * Send a prompt to {@code target}. Without a target the prompt is not shown
     * and its timeout callback runs on the next tick.
     *
     * @return the prompt id (useful for {@link #cancel(int)})
     */
    public int send(@Nullable ServerPlayer target, PromptKind kind, Component title,
            Component body, int requiredChoices, List<PromptPayload.Option> options,
            int timeoutTicks, int defaultIndex,
            Consumer<List<Integer>> onAnswer, Runnable onTimeout) {
        int promptId = nextId++;

        // Expiry now + 1 fires on the very next tick, because tick increments now before
        // comparing.
        if (target == null) {
            // No player: expire on the next tick.
            pending.put(promptId, new Pending(null, options.size(), requiredChoices,
                    now + 1, onAnswer, onTimeout));
            return promptId;
        }

        // The server deadline is at least 20 ticks even when timeoutTicks is smaller, while the
        // client receives the raw value. For example, timeoutTicks 5 at now 100 expires at 120.
        pending.put(promptId, new Pending(target.getUUID(), options.size(), requiredChoices,
                now + Math.max(20, timeoutTicks), onAnswer, onTimeout));

        PacketDistributor.sendToPlayer(target, new PromptPayload(promptId, kind, title,
                body, requiredChoices, options, timeoutTicks, defaultIndex));
        return promptId;
    }

    /**
     * Send a read-only {@link PromptKind#INFO} card; {@code onDone} runs when it
     * is answered or times out.
     */
    public int sendInfo(@Nullable ServerPlayer target, Component title, Component body,
            int timeoutTicks, Runnable onDone) {
        // With no options and zero required choices, only an empty selection is accepted. onDone
        // runs once, from whichever of answer or timeout comes first, since both remove the entry.
        return send(target, PromptKind.INFO, title, body, 0, List.of(),
                timeoutTicks, -1, selected -> onDone.run(), onDone);
    }

    /**
     * Handles a client's answer to a prompt. Validates basic shape (sender,
     * count, in-range and distinct indices) and dispatches; outcome-correctness
     * belongs to the callback.
     */
    public void handleResponse(ServerPlayer from, int promptId, List<Integer> selected) {
        Pending p = pending.get(promptId);
        // Targetless prompts can never be answered; they only time out. Answers from any other
        // player are ignored without effect.
        if (p == null || p.player == null || !p.player.equals(from.getUUID())) return;
        if (selected.size() != p.requiredChoices) return;
        for (int idx : selected) {
            if (idx < 0 || idx >= p.optionCount) return;
        }
        // De-dupe: no repeated indices.
        if (selected.stream().distinct().count() != selected.size()) return;

        // The entry is removed before the callback, so a repeated answer finds nothing and the
        // callback may send a follow-up prompt.
        pending.remove(promptId);
        p.onAnswer.accept(selected);
    }

    /** Cancel a prompt and close it client-side. */
    public void cancel(int promptId) {
        Pending p = pending.remove(promptId);
        if (p != null) {
            closeOnClient(p.player, promptId);
        }
    }

    /** Cancel every open prompt. */
    public void cancelAll() {
        for (Map.Entry<Integer, Pending> e : pending.entrySet()) {
            closeOnClient(e.getValue().player, e.getKey());
        }
        pending.clear();
    }

    /** Advance the deadline clock by one tick; fire timeouts for expired prompts. */
    public void tick() {
        now++;
        if (pending.isEmpty()) return;

        // Expired ids are collected first and removed afterwards. Removing inside the entry-set
        // loop would throw ConcurrentModificationException, and a timeout callback may itself call
        // send or cancel.
        List<Integer> expired = new ArrayList<>();
        for (Map.Entry<Integer, Pending> e : pending.entrySet()) {
            if (now >= e.getValue().expiryTick) {
                expired.add(e.getKey());
            }
        }
        for (int id : expired) {
            Pending p = pending.remove(id);
            // An earlier timeout of this tick may have cancelled it already.
            if (p == null) continue;
            closeOnClient(p.player, id);
            p.onTimeout.run();
        }
    }

    private void closeOnClient(@Nullable UUID playerId, int promptId) {
        if (playerId == null) return; // no client to close
        // A player who is no longer online gets no close packet, but the entry has already been
        // removed.
        ServerPlayer player = server.getPlayerList().getPlayer(playerId);
        if (player != null) {
            PacketDistributor.sendToPlayer(player, new ClosePromptPayload(promptId));
        }
    }
}
