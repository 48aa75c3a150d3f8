/*
 * Runs one night as a queue of steps, each of which prompts a player or sends information and
 * hands control back by calling advance from a callback (a choice, a timeout auto-pick, an
 * acknowledgement or a storyteller decision). begin resets the queue, index and running flag, and
 * on the first night may first ask a human storyteller to confirm the red herring. After that,
 * start builds the queue and takes the first step. Steps also change shared player flags such as
 * poisoned, protectedByMonk, butlerMaster and sleuthWatch. When the queue runs out, the game is
 * told the night is finished.
 */
package com.belrovio.bloodtower.game.night;

import com.belrovio.bloodtower.game.Game;
import com.belrovio.bloodtower.game.PlayerState;
import com.belrovio.bloodtower.game.info.InfoGenerator;
import com.belrovio.bloodtower.game.prompt.PromptKind;
import com.belrovio.bloodtower.net.PromptPayload;
import com.belrovio.bloodtower.role.Role;
import com.belrovio.bloodtower.role.RoleType;
import com.belrovio.bloodtower.role.Roles;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/** The night queue: walks the fixed wake order and runs each role's prompt / info. */
public final class NightEngine {

    /**
     * MINION_INFO and DEMON_INFO steps carry a null role; only ROLE steps use the role field.
     */
    private enum StepKind { MINION_INFO, DEMON_INFO, ROLE }

    private record Step(StepKind kind, @Nullable Role role) {}

    private final Game game;
    private final List<Step> queue = new ArrayList<>();
    /**
     * Starts at -1 so the increment in advance lands the first step at index 0.
     */
    private int index = -1;
    private boolean running = false;
    private boolean firstNight = false;
    /**
     * Counts minion acknowledgements still outstanding during the minion info step; no other step
     * uses it.
     */
    private int pendingAcks = 0;

    public NightEngine(Game game) {
        this.game = game;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Clearing running makes any callback that still fires call advance and return at once; index
     * is reset later, in begin.
     */
    public void abort() {
        running = false;
        queue.clear();
    }

    public void begin(boolean first) {
        this.firstNight = first;
        queue.clear();
        index = -1;
        running = true;
        // The human storyteller confirms which good player reads "Red Herring" for a real Fortune
        // Teller before the Fortune Teller wakes.
        if (first && game.storyteller().hasHumanStoryteller() && realFortuneTellerInPlay()) {
            // The queue stays empty and no step runs until the storyteller picks.
            confirmRedHerring(this::start);
        } else {
            start();
        }
    }

    private void start() {
        buildQueue();
        advance();
    }

    private void buildQueue() {
        if (firstNight) {
            // Counts everyone seated, dead or alive, so minion and demon info steps exist only in
            // games of seven or more.
            if (game.playersInSeatOrder().size() >= 7) {
                queue.add(new Step(StepKind.MINION_INFO, null));
                queue.add(new Step(StepKind.DEMON_INFO, null));
            }
            for (Role r : Roles.firstNightOrder()) queue.add(new Step(StepKind.ROLE, r));
        } else {
            for (Role r : Roles.otherNightOrder()) queue.add(new Step(StepKind.ROLE, r));
        }
    }

    private void advance() {
        // Guards against late callbacks after abort or after the game has left the night phase.
        if (!running || !game.phase().isNight()) return;
        index++;
        // With three queued steps, the call that follows step index 2 raises index to 3, which
        // ends the night.
        if (index >= queue.size()) {
            running = false;
            game.onNightFinished();
            return;
        }
        runStep(queue.get(index));
    }

    private void runStep(Step step) {
        switch (step.kind) {
            case MINION_INFO -> runMinionInfo();
            case DEMON_INFO -> runDemonInfo();
            case ROLE -> runRole(step.role);
        }
    }

    // ===== Info steps =====

    private void runMinionInfo() {
        List<PlayerState> minions = game.playersInSeatOrder().stream()
                .filter(p -> p.alive && p.realRole.type() == RoleType.MINION).toList();
        PlayerState demon = findAliveDemon();
        // With no living minion or no living demon the step is skipped without sending anything.
        if (minions.isEmpty() || demon == null) {
            advance();
            return;
        }
        pendingAcks = minions.size();
        for (PlayerState minion : minions) {
            String others = minions.stream().filter(m -> m != minion).map(m -> m.name)
                    .reduce((a, b) -> a + ", " + b).orElse("-");
            game.prompts().sendInfo(game.serverPlayer(minion.uuid),
                    Component.translatable("bloodtower.info.minion.title"),
                    Component.translatable("bloodtower.info.minion.body", demon.name, others),
                    ackTicks(), () -> {
                        // The queue moves on only after the last minion acknowledges; with two
                        // minions the first ack leaves 1 and the second reaches 0.
                        if (--pendingAcks == 0) advance();
                    });
        }
    }

    private void runDemonInfo() {
        PlayerState demon = findAliveDemon();
        if (demon == null) {
            advance();
            return;
        }
        String minionNames = game.playersInSeatOrder().stream()
                .filter(p -> p.alive && p.realRole.type() == RoleType.MINION).map(p -> p.name)
                .reduce((a, b) -> a + ", " + b).orElse("-");
        List<Role> bluffs = game.demonBluffs();
        // The first bluff is read without a size check, so demonBluffs must hold at least one
        // role; a missing second or third bluff shows as "-".
        Component bluffText = Component.empty()
                .append(bluffs.get(0).displayName()).append(Component.literal(", "))
                .append(bluffs.size() > 1 ? bluffs.get(1).displayName() : Component.literal("-"))
                .append(Component.literal(", "))
                .append(bluffs.size() > 2 ? bluffs.get(2).displayName() : Component.literal("-"));
        game.prompts().sendInfo(game.serverPlayer(demon.uuid),
                Component.translatable("bloodtower.info.demon.title"),
                Component.translatable("bloodtower.info.demon.body", minionNames, bluffText),
                ackTicks(), this::advance);
    }

    // ===== Role steps =====

    private void runRole(Role role) {
        // A role with no matching player is skipped.
        PlayerState actor = findActor(role);
        if (actor == null) {
            advance();
            return;
        }
        switch (role.id()) {
            // The poisoner may pick any living player, itself included, and the poison is applied
            // without a malfunction check.
            case "poisoner" -> choose(actor, "poisoner", alivePlayers(), 1,
                    targets -> {
                        targets.get(0).poisoned = true;
                        advance();
                    });
            case "monk" -> choose(actor, "monk", aliveExcept(actor), 1,
                    targets -> {
                        // A malfunctioning Monk still makes a choice, but it has no effect; the
                        // queue advances either way.
                        if (!actor.abilityMalfunctions()) targets.get(0).protectedByMonk = true;
                        advance();
                    });
            case "butler" -> choose(actor, "butler", aliveExcept(actor), 1,
                    targets -> {
                        actor.butlerMaster = targets.get(0).uuid;
                        advance();
                    });
            // The Fortune Teller picks two players from everyone seated, dead players included;
            // deliver then waits for the storyteller and the player's ack before advancing.
            case "fortune_teller" -> choose(actor, "fortune_teller", game.playersInSeatOrder(), 2,
                    targets -> deliver(actor, InfoGenerator.fortuneTeller(game, actor,
                            targets.get(0), targets.get(1))));
            case "imp" -> {
                // Both kill paths run this once the kill resolves, so the Sleuth report always
                // comes before the next step.
                Runnable after = () -> sleuthReport(this::advance);
                if (game.settings().conclave.prowlActive() && !game.isSimulated()) {
                    // With prowl active outside simulation, the conclave's prowl resolves the kill;
                    // the Sleuth report follows afterwards.
                    game.conclave().prowl().begin(actor, after);
                } else {
                    choose(actor, "imp", alivePlayers(), 1,
                            targets -> game.deaths().demonKill(actor, targets.get(0), after));
                }
            }
            case "sleuth" -> choose(actor, "sleuth", aliveExcept(actor), 1,
                    targets -> {
                        actor.sleuthWatch = targets.get(0).uuid;
                        advance();
                    });
            case "ravenkeeper" -> choose(actor, "ravenkeeper", game.playersInSeatOrder(), 1,
                    targets -> deliver(actor, InfoGenerator.ravenkeeper(game, actor, targets.get(0))));
            case "scarlet_woman" -> {
                // A pending promotion notice is delivered once, with an ack.
                if (game.consumePendingPromotionNotice(actor.uuid)) {
                    game.prompts().sendInfo(game.serverPlayer(actor.uuid),
                            Component.translatable("bloodtower.info.promoted.title"),
                            Component.translatable("bloodtower.info.promoted.body"), ackTicks(), this::advance);
                } else {
                    advance();
                }
            }
            case "undertaker" -> {
                PlayerState executed = game.lastExecuted();
                // The Undertaker gets nothing, and the step is skipped, when nobody has been
                // executed.
                if (executed == null) {
                    advance();
                    return;
                }
                deliver(actor, InfoGenerator.undertaker(game, actor, executed));
            }
            case "empath" -> deliver(actor, InfoGenerator.empath(game, actor));
            case "chef" -> deliver(actor, InfoGenerator.chef(game, actor));
            case "washerwoman" -> deliver(actor, InfoGenerator.washerwoman(game, actor));
            case "librarian" -> deliver(actor, InfoGenerator.librarian(game, actor));
            case "investigator" -> deliver(actor, InfoGenerator.investigator(game, actor));
            case "spy" -> {
                // The grimoire goes out only if the Spy's server player is found; the info prompt
                // then holds the queue until it is acknowledged.
                ServerPlayer spy = game.serverPlayer(actor.uuid);
                if (spy != null) game.sendGrimoireTo(spy, true);
                game.prompts().sendInfo(spy, Component.translatable("bloodtower.info.spy.title"),
                        Component.translatable("bloodtower.info.spy.body"), ackTicks(), this::advance);
            }
            // Role ids with no handler here use up their step without waking anyone.
            default -> advance();
        }
    }

    @Nullable
    private PlayerState findActor(Role role) {
        // The first match in seat order wins. The Imp is found by its real role and the
        // Ravenkeeper only when dead tonight; other roles are found by believed role, so a player
        // who only believes they hold a role wakes for it.
        for (PlayerState p : game.playersInSeatOrder()) {
            if (role == Roles.IMP) {
                if (p.realRole == Roles.IMP && p.alive) return p;
            } else if (role == Roles.RAVENKEEPER) {
                if (p.believedRole == Roles.RAVENKEEPER && !p.alive && p.diedTonight) return p;
            } else if (role == Roles.SCARLET_WOMAN) {
                // A promoted Scarlet Woman already believes she is the Imp; she wakes for her notice.
                if (p.alive && (p.believedRole == role || game.hasPendingPromotionNotice(p.uuid))) return p;
            } else {
                if (p.believedRole == role && p.alive) return p;
            }
        }
        return null;
    }

    /** After the Imp kill resolves, a living Sleuth whose watched player was the demon's victim
     *  receives info; the storyteller picks which variant. */
    private void sleuthReport(Runnable then) {
        // Uses the first living player in seat order who believes they are the Sleuth.
        PlayerState sleuth = null;
        for (PlayerState p : game.playersInSeatOrder()) {
            if (p.believedRole == Roles.SLEUTH && p.alive) {
                sleuth = p;
                break;
            }
        }
        PlayerState victim = game.demonVictimTonight();
        // The report goes out only when the watched player is tonight's demon victim; otherwise
        // control passes straight on.
        if (sleuth == null || sleuth.sleuthWatch == null || victim == null
                || !victim.uuid.equals(sleuth.sleuthWatch)) {
            then.run();
            return;
        }
        PlayerState watcher = sleuth;
        InfoGenerator.Suggestion suggestion = InfoGenerator.sleuth(game, watcher, victim);
        List<Component> labels = suggestion.variants().stream().map(InfoGenerator.Variant::label).toList();
        game.storyteller().decide(
                Component.translatable("bloodtower.st.sleuth.title", watcher.name),
                Component.translatable("bloodtower.st.sleuth.body", watcher.name, victim.name,
                        watcher.abilityMalfunctions() ? Component.translatable("bloodtower.st.info.malfunctioning")
                                : Component.translatable("bloodtower.st.info.sober")),
                labels, suggestion.defaultIndex(),
                idx -> {
                    if (!watcher.abilityMalfunctions()) {
                        // The chosen variant index adds idx + 1, capped at 3; with 1 already known
                        // and idx 1, the total becomes 3, and with 2 known and idx 2 it is also
                        // held at 3. A malfunctioning Sleuth gains nothing, but the storyteller's
                        // chosen text is still sent.
                        watcher.sleuthBluffsKnown = Math.min(3, watcher.sleuthBluffsKnown + idx + 1);
                    }
                    game.prompts().sendInfo(game.serverPlayer(watcher.uuid), watcher.believedRole.displayName(),
                            suggestion.variants().get(idx).playerText(), ackTicks(), then);
                });
    }

    /** The storyteller picks which suggested variant the info role is told. */
    private void deliver(PlayerState actor, InfoGenerator.Suggestion suggestion) {
        // The storyteller sees the labels; the index they pick selects which variant's player text
        // is sent.
        List<Component> labels = suggestion.variants().stream().map(InfoGenerator.Variant::label).toList();
        game.storyteller().decide(
                Component.translatable("bloodtower.st.info.title", actor.name),
                Component.translatable("bloodtower.st.info.body",
                        actor.name, actor.believedRole.displayName(),
                        actor.abilityMalfunctions() ? Component.translatable("bloodtower.st.info.malfunctioning")
                                : Component.translatable("bloodtower.st.info.sober")),
                labels, suggestion.defaultIndex(),
                idx -> game.prompts().sendInfo(game.serverPlayer(actor.uuid), actor.believedRole.displayName(),
                        suggestion.variants().get(idx).playerText(), ackTicks(), this::advance));
    }

    /** A generic target-pick prompt with a random-target auto-pick fallback. */
    private void choose(PlayerState actor, String key, List<PlayerState> targets, int count,
                        Consumer<List<PlayerState>> onChosen) {
        // Skips the step when there are too few candidates, for example a Fortune Teller with
        // fewer than two players seated.
        if (targets.size() < count) {
            advance();
            return;
        }
        List<PromptPayload.Option> options = targets.stream()
                .map(p -> new PromptPayload.Option(Component.literal(p.name), Optional.of(p.uuid))).toList();
        // Selected indices are mapped back into the same targets list the options were built from;
        // when the action time runs out, random targets are chosen instead.
        game.prompts().send(game.serverPlayer(actor.uuid), PromptKind.CHOOSE_PLAYERS,
                Component.translatable("bloodtower.night." + key + ".title"),
                Component.translatable("bloodtower.night." + key + ".body"),
                count, options, game.settings().ticks(game.settings().nightActionSeconds), -1,
                selected -> onChosen.accept(selected.stream().map(targets::get).toList()),
                () -> onChosen.accept(randomTargets(actor, targets, count)));
    }

    private List<PlayerState> randomTargets(PlayerState actor, List<PlayerState> targets, int count) {
        List<PlayerState> pool = new ArrayList<>(targets);
        // The actor is removed only if enough candidates remain; with count 2 and two targets
        // including the actor, 2 - 1 = 1 is below 2, so the actor stays in the pool.
        if (pool.size() - (pool.contains(actor) ? 1 : 0) >= count) pool.remove(actor);
        List<PlayerState> picks = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Removing each pick from the pool means no player is chosen twice.
            picks.add(pool.remove(game.random().nextInt(pool.size())));
        }
        return picks;
    }

    private void confirmRedHerring(Runnable then) {
        List<PlayerState> good = game.playersInSeatOrder().stream().filter(p -> !p.isEvil()).toList();
        // Defaults to the last good player already flagged as red herring, or to the first good
        // player if none is flagged.
        int defaultIdx = 0;
        for (int i = 0; i < good.size(); i++) {
            if (good.get(i).redHerring) defaultIdx = i;
        }
        List<Component> options = good.stream().<Component>map(p -> Component.literal(p.name)).toList();
        game.storyteller().decide(
                Component.translatable("bloodtower.st.red_herring.title"),
                Component.translatable("bloodtower.st.red_herring.body"),
                options, defaultIdx,
                idx -> {
                    // Clearing every player before setting the chosen one leaves exactly one red
                    // herring.
                    for (PlayerState p : game.playersInSeatOrder()) p.redHerring = false;
                    good.get(idx).redHerring = true;
                    then.run();
                });
    }

    private boolean realFortuneTellerInPlay() {
        // Checks the real role, unlike waking, which looks at believed roles, so the confirmation
        // is asked only when an actual Fortune Teller is seated.
        return game.playersInSeatOrder().stream().anyMatch(p -> p.realRole == Roles.FORTUNE_TELLER);
    }

    @Nullable
    private PlayerState findAliveDemon() {
        // Returns the first living demon in seat order, or null when none is alive.
        return game.playersInSeatOrder().stream().filter(p -> p.alive && p.realRole.type() == RoleType.DEMON)
                .findFirst().orElse(null);
    }

    private List<PlayerState> alivePlayers() {
        return game.playersInSeatOrder().stream().filter(p -> p.alive).toList();
    }

    private List<PlayerState> aliveExcept(PlayerState actor) {
        return game.playersInSeatOrder().stream().filter(p -> p.alive && p != actor).toList();
    }

    /**
     * The acknowledgement timeout is set in seconds and turned into ticks by the settings.
     */
    private int ackTicks() {
        return game.settings().ticks(game.settings().infoAckSeconds);
    }
}
