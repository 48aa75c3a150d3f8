/*
 * Resolves deaths for a game: the demon's night attack, day executions and Slayer shots, plus the
 * forks where the Storyteller must choose, such as Star Pass, the Mayor bounce, a Recluse
 * registering as demon and Scarlet Woman succession. Choices go through game.storyteller().decide,
 * whose callback receives the picked option index, so results can arrive later; demonKill and
 * slayerShot therefore take an onResolved continuation that each branch runs at its end. Deaths
 * funnel into kill, which flips the shared PlayerState flags the rest of the game reads.
 */
package com.belrovio.bloodtower.game;

import com.belrovio.bloodtower.game.info.Registration;
import com.belrovio.bloodtower.role.RoleType;
import com.belrovio.bloodtower.role.Roles;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * Single place where deaths occur, including the Storyteller choice forks:
 * Star Pass, Mayor bounce, Saint execution, Slayer shots and Scarlet Woman succession.
 */
public final class DeathService {

    private final Game game;

    public DeathService(Game game) {
        this.game = game;
    }

    /**
     * Demon attack resolution against one target, including the special-character interactions.
     *
     * @param imp      the demon initiating the attack (used for Star Pass self-kills)
     * @param target   target of the attack
     * @param onResolved continuation invoked once the attack, including any Storyteller choices, is resolved
     */
    public void demonKill(PlayerState imp, PlayerState target, Runnable onResolved) {
        // Guards run in order: a dead target, then Monk protection, then a working Soldier, each
        // ending the attack with no death; because Monk protection is checked before the
        // self-target case, a protected Imp targeting himself triggers no Star Pass.
        if (!target.alive) {
            onResolved.run();
            return;
        }
        if (target.protectedByMonk) {
            onResolved.run();
            return;
        }
        if (target.realRole == Roles.SOLDIER && !target.abilityMalfunctions()) {
            onResolved.run(); // Soldier is immune
            return;
        }
        if (target == imp) {
            starPass(imp, onResolved);
            return;
        }
        if (target.realRole == Roles.MAYOR && !target.abilityMalfunctions()) {
            mayorBounce(imp, target, onResolved);
            return;
        }
        demonDeath(target);
        game.checkWin();
        onResolved.run();
    }

    // ---- Special dilemmas ----

    private void demonDeath(PlayerState victim) {
        game.recordDemonVictim(victim);
        kill(victim, true);
    }

    private void starPass(PlayerState imp, Runnable onResolved) {
        demonDeath(imp);
        // The Imp is already dead at this point, so only living minions, in seat order, can
        // inherit the demon role.
        List<PlayerState> minions = game.playersInSeatOrder().stream()
                .filter(p -> p.alive && p.realRole.type() == RoleType.MINION)
                .toList();
        if (minions.isEmpty()) {
            game.checkWin();
            onResolved.run();
            return;
        }
        // The suggested pick is the last Scarlet Woman in seat order, else the first minion; with
        // minions Poisoner, Scarlet Woman, Baron the default is index 1.
        int defaultIdx = 0;
        for (int i = 0; i < minions.size(); i++) {
            if (minions.get(i).realRole == Roles.SCARLET_WOMAN) {
                defaultIdx = i;
            }
        }
        List<Component> options = minions.stream()
                .<Component>map(p -> Component.literal(p.name + " (" + p.realRole.id() + ")"))
                .toList();
        game.storyteller().decide(
                Component.translatable("bloodtower.st.star_pass.title"),
                Component.translatable("bloodtower.st.star_pass.body"),
                options, defaultIdx,
                idx -> {
                    PlayerState promoted = minions.get(idx);
                    promoteToImp(promoted);
                    game.clearPendingPromotionNotice(promoted.uuid); // told right away instead
                    game.prompts().sendInfo(game.serverPlayer(promoted.uuid),
                            Component.translatable("bloodtower.info.promoted.title"),
                            Component.translatable("bloodtower.info.promoted.body"),
                            game.settings().ticks(game.settings().infoAckSeconds), () -> {
                                // The win check runs only in the acknowledgement callback, after
                                // the successor has become Imp, so the old Imp's death is judged
                                // together with the new demon.
                                game.checkWin();
                                onResolved.run();
                            });
                });
    }

    private void mayorBounce(PlayerState imp, PlayerState mayor, Runnable onResolved) {
        // Candidates are living players other than the Mayor and the Imp who would actually die,
        // so Monk-protected players and working Soldiers are left out.
        List<PlayerState> bounceTargets = new ArrayList<>();
        for (PlayerState p : game.playersInSeatOrder()) {
            if (!p.alive || p == mayor || p == imp || p.protectedByMonk) {
                continue;
            }
            if (p.realRole == Roles.SOLDIER && !p.abilityMalfunctions()) {
                continue;
            }
            bounceTargets.add(p);
        }
        List<Component> options = new ArrayList<>();
        options.add(Component.translatable("bloodtower.st.mayor.bounce"));
        options.add(Component.translatable("bloodtower.st.mayor.dies"));
        options.add(Component.translatable("bloodtower.st.mayor.no_death"));
        // Option indexes are fixed: 0 bounces, 1 kills the Mayor, 2 means no death; with no
        // candidates the suggested choice becomes 1, the Mayor dying.
        int defaultIdx = bounceTargets.isEmpty() ? 1 : 0;
        game.storyteller().decide(
                Component.translatable("bloodtower.st.mayor.title"),
                Component.translatable("bloodtower.st.mayor.body", mayor.name),
                options, defaultIdx,
                idx -> {
                    switch (idx) {
                        case 0 -> {
                            // If a bounce is still picked with no candidates, the Mayor dies
                            // instead; otherwise one candidate is drawn uniformly, for example
                            // nextInt(3) over three candidates.
                            if (bounceTargets.isEmpty()) {
                                demonDeath(mayor);
                            } else {
                                PlayerState victim = bounceTargets.get(
                                        game.random().nextInt(bounceTargets.size()));
                                demonDeath(victim);
                            }
                        }
                        case 1 -> demonDeath(mayor);
                        default -> {
                            // Storyteller-chosen no-death: nobody dies tonight.
                        }
                    }
                    game.checkWin();
                    onResolved.run();
                });
    }

    // ---- Day executions ----

    /** Executes a player; may end the game immediately (Saint). */
    public void execute(PlayerState target) {
        // The alive count is taken before the death because succession needs the count including
        // the executed demon: with 5 alive it applies, with 4 it does not.
        int aliveBefore = game.aliveCount();
        // Read before the death too, because kill clears the poison.
        boolean malfunctions = target.abilityMalfunctions();
        game.markExecuted(target);
        kill(target, false);
        game.broadcastKey("bloodtower.announce.executed", target.name);
        // A working Saint's execution ends the game at once and returns, skipping succession and
        // the win check below.
        if (target.realRole == Roles.SAINT && !malfunctions) {
            game.endGame(false, "saint");
            return;
        }
        if (target.realRole.type() == RoleType.DEMON) {
            scarletWomanPromotion(aliveBefore);
        }
        game.checkWin();
    }

    /**
     * Resolves a Slayer's shot. Player-initiated; no choice needed unless the target is a
     * Recluse, whose registration the Storyteller decides.
     */
    public void slayerShot(PlayerState shooter, PlayerState target, Runnable onResolved) {
        game.broadcastKey("bloodtower.announce.slayer_shot", shooter.name, target.name);
        // A shot counts only when the shooter is really a Slayer with a working ability and the
        // target is alive; the shot is announced either way, so a failed shot looks like any other
        // miss.
        boolean realShot = shooter.realRole == Roles.SLAYER
                && !shooter.abilityMalfunctions() && target.alive;
        if (!realShot) {
            game.broadcastKey("bloodtower.announce.slayer_miss", target.name);
            onResolved.run();
            return;
        }
        if (target.realRole.type() == RoleType.DEMON) {
            resolveSlayerHit(target, onResolved);
            return;
        }
        if (target.realRole == Roles.RECLUSE) {
            // The suggested answer is random, yes with probability RECLUSE_DEMON_CHANCE, and
            // option 0 (yes) resolves as a hit.
            boolean defaultHit = game.random().nextFloat() < Registration.RECLUSE_DEMON_CHANCE;
            game.storyteller().decide(
                    Component.translatable("bloodtower.st.recluse_slayer.title"),
                    Component.translatable("bloodtower.st.recluse_slayer.body", target.name),
                    List.of(Component.translatable("bloodtower.st.option.yes"),
                            Component.translatable("bloodtower.st.option.no")),
                    defaultHit ? 0 : 1,
                    idx -> {
                        if (idx == 0) {
                            resolveSlayerHit(target, onResolved);
                        } else {
                            game.broadcastKey("bloodtower.announce.slayer_miss", target.name);
                            onResolved.run();
                        }
                    });
            return;
        }
        game.broadcastKey("bloodtower.announce.slayer_miss", target.name);
        onResolved.run();
    }

    private void resolveSlayerHit(PlayerState target, Runnable onResolved) {
        int aliveBefore = game.aliveCount();
        // Slayer kills are day deaths, so atNight is false and diedTonight stays unset; a Recluse
        // hit is not a demon and triggers no succession.
        kill(target, false);
        game.broadcastKey("bloodtower.announce.slayer_hit", target.name);
        if (target.realRole.type() == RoleType.DEMON) {
            scarletWomanPromotion(aliveBefore);
        }
        game.checkWin();
        onResolved.run();
    }

    private void scarletWomanPromotion(int aliveBeforeDeath) {
        // Succession needs at least 5 players alive before the demon died; the first living
        // Scarlet Woman in seat order with a working ability takes over, and at most one is
        // promoted.
        if (aliveBeforeDeath < 5) {
            return;
        }
        for (PlayerState p : game.playersInSeatOrder()) {
            if (p.alive && p.realRole == Roles.SCARLET_WOMAN && !p.abilityMalfunctions()) {
                promoteToImp(p);
                return;
            }
        }
    }

    private void promoteToImp(PlayerState minion) {
        // Both the real and believed role become Imp, and the pending notice lets the game tell
        // the player later unless a caller clears it.
        minion.realRole = Roles.IMP;
        minion.believedRole = Roles.IMP; // the player is told through the pending promotion notice
        game.setPendingPromotionNotice(minion.uuid);
    }

    /** Marks a player dead and applies death visuals. */
    public void kill(PlayerState target, boolean atNight) {
        // A repeat call on a dead player changes no flags and does not reapply death visuals.
        if (!target.alive) {
            return;
        }
        target.alive = false;
        if (atNight) {
            target.diedTonight = true;
        }
        // Death clears poison and Monk protection, which is why callers that need the ability
        // state read abilityMalfunctions before calling kill.
        target.poisoned = false;
        target.protectedByMonk = false;
        game.applyDeathVisuals(target);
    }
}
