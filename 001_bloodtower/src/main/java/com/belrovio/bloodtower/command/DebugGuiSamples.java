/*
 * Builds fixed sample payloads for the debug GUI command from two parallel seven-entry arrays,
 * where index i pairs a name with a role and also serves as the seat. The grimoire and end
 * builders walk those arrays. The prompt builders all go through prompt(), which gives every
 * sample prompt id 0 and the same 600-tick timer, plus the caller's kind, texts, pick count,
 * options and default index.
 */
package com.belrovio.bloodtower.command;

import com.belrovio.bloodtower.game.prompt.PromptKind;
import com.belrovio.bloodtower.net.GameEndPayload;
import com.belrovio.bloodtower.net.GrimoirePayload;
import com.belrovio.bloodtower.net.PromptPayload;
import com.belrovio.bloodtower.role.Role;
import com.belrovio.bloodtower.role.Roles;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;

/**
 * Made-up payloads for {@code /bloodtower debug gui <id>}, so each screen opens with something to
 * show. Prompt id 0 is never handed out by PromptService, so an answer to a sample is ignored.
 */
final class DebugGuiSamples {

    /**
     * NAMES[i] and ROLES[i] belong together: grimoire and end loop to NAMES.length and index ROLES
     * with the same i, so the two arrays must keep the same length and order.
     */
    private static final String[] NAMES = {"Alice", "Bob", "Carol", "Dave", "Eve", "Frank", "Grace"};
    private static final Role[] ROLES = {Roles.WASHERWOMAN, Roles.EMPATH, Roles.DRUNK, Roles.MONK,
            Roles.BUTLER, Roles.POISONER, Roles.IMP};

    private DebugGuiSamples() {
    }

    /** Seven seats: the Drunk believes it is the Chef, Dave is dead, Eve serves Alice. */
    static GrimoirePayload grimoire(boolean readOnly) {
        List<GrimoirePayload.Entry> entries = new ArrayList<>();
        for (int i = 0; i < NAMES.length; i++) {
            Role real = ROLES[i];
            // Index 3 (Dave) is the only seat whose third argument is false. The four flags after
            // the role ids are each true for exactly one seat: Bob, Alice, Carol, then Dave. The
            // Drunk at index 2 gives the Chef as its second role id, and only the Butler at index
            // 4 (Eve) carries a name, NAMES[0].
            entries.add(new GrimoirePayload.Entry(NAMES[i], i, i != 3, real.id(),
                    (real == Roles.DRUNK ? Roles.CHEF : real).id(), i == 1, i == 0, i == 2, i == 3,
                    real == Roles.BUTLER ? Optional.of(NAMES[0]) : Optional.empty()));
        }
        return new GrimoirePayload(entries, readOnly);
    }

    static GameEndPayload end(boolean goodWins) {
        List<GameEndPayload.CastEntry> cast = new ArrayList<>();
        for (int i = 0; i < NAMES.length; i++) {
            // With goodWins, every seat but index 6 (Grace, the Imp) is flagged true; otherwise
            // only indices 4 to 6 (Butler, Poisoner, Imp) are.
            cast.add(new GameEndPayload.CastEntry(NAMES[i], ROLES[i].id(), goodWins ? i != 6 : i >= 4));
        }
        return new GameEndPayload(goodWins,
                "bloodtower.end.reason." + (goodWins ? "demon_dead" : "outnumbered"), cast);
    }

    static PromptPayload info() {
        // An info prompt takes no picks and offers no options, so required is 0 and the default
        // index is -1.
        return prompt(PromptKind.INFO, Roles.WASHERWOMAN.displayName(),
                Component.translatable("bloodtower.info.washerwoman", NAMES[1], NAMES[3],
                        Roles.EMPATH.displayName()), 0, List.of(), -1);
    }

    static PromptPayload choose() {
        // One pick from all seven names, with no default index.
        return prompt(PromptKind.CHOOSE_PLAYERS, Component.translatable("bloodtower.night.imp.title"),
                Component.translatable("bloodtower.night.imp.body"), 1, players(), -1);
    }

    static PromptPayload chooseTwo() {
        return prompt(PromptKind.CHOOSE_PLAYERS,
                Component.translatable("bloodtower.night.fortune_teller.title"),
                Component.translatable("bloodtower.night.fortune_teller.body"), 2, players(), -1);
    }

    static PromptPayload decision() {
        // Three answers, for 0, 1 and 2 evil neighbours, with the default index 0 pointing at the
        // 0 answer.
        return prompt(PromptKind.DECISION, Component.translatable("bloodtower.st.info.title", NAMES[1]),
                Component.translatable("bloodtower.st.info.body", NAMES[1], Roles.EMPATH.displayName(),
                        Component.translatable("bloodtower.st.info.sober")),
                1, List.of(empath(0), empath(1), empath(2)), 0);
    }

    static PromptPayload vote() {
        // Default index 1 points at the no option.
        return prompt(PromptKind.VOTE, Component.translatable("bloodtower.vote.title", NAMES[4]),
                Component.translatable("bloodtower.vote.body", NAMES[4]), 1,
                List.of(option(Component.translatable("bloodtower.vote.yes")),
                        option(Component.translatable("bloodtower.vote.no"))), 1);
    }

    /**
     * Only kind, texts, pick count, options and default differ between samples; the id and the
     * timer are fixed here.
     */
    private static PromptPayload prompt(PromptKind kind, Component title, Component body, int required,
                                        List<PromptPayload.Option> options, int defaultIndex) {
        // 30 seconds, in ticks.
        return new PromptPayload(0, kind, title, body, required, options, 600, defaultIndex);
    }

    private static List<PromptPayload.Option> players() {
        List<PromptPayload.Option> options = new ArrayList<>();
        // Builds a new list on each call, one option per name in NAMES order, so an option's index
        // matches the seat index.
        for (String name : NAMES) options.add(option(Component.literal(name)));
        return options;
    }

    private static PromptPayload.Option empath(int evilNeighbours) {
        return option(Component.translatable("bloodtower.info.empath", evilNeighbours));
    }

    /**
     * Every sample option leaves its second field empty.
     */
    private static PromptPayload.Option option(Component label) {
        return new PromptPayload.Option(label, Optional.empty());
    }
}
