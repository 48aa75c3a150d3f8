package com.belrovio.bloodtower.hunt;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

/**
 * The stillness fade, tracked server-side per hider: the longer a hider
 * stands still, the more of each cycle they spend invisible, ending fully
 * invisible with a faint breathing puff.
 *
 * <p>Gadget cloaks are not fed in here: they use vanilla {@code INVISIBILITY}
 * and this module never removes the effect from a hider carrying
 * {@link HuntPlayer#cloakTicks}.
 */
public final class FadeManager {

    /**
     * Any 3D movement over 0.05 blocks in a tick, falling or jumping included, resets stillness.
     */
    private static final double STILL_EPSILON = 0.05;

    private static final int CYCLE_TICKS = 10;   // length of one flicker cycle

    private final HuntGame game;

    public FadeManager(HuntGame game) {
        this.game = game;
    }

    /** Advances the fade for every hider; non-hiders have any fade cleared. */
    public void tick() {
        ServerLevel level = game.level();
        for (HuntPlayer p : game.players()) {
            if (!p.role.hides()) {
                clear(p);
                continue;
            }
            ServerPlayer sp = game.serverPlayer(p.uuid);
            if (sp == null) continue;

            double moved = sp.position().distanceTo(p.lastPos);
            p.lastPos = sp.position();
            if (moved > STILL_EPSILON) {
                // Sends the broken message only if the hider had been still, not on every moving
                // tick.
                if (p.stillTicks > 0) breakFade(sp, p);
                p.stillTicks = 0;
                continue;
            }
            p.stillTicks++;
            applyFlicker(level, sp, p);
        }
    }

    /** 0 = not fading, 1 = fully faded, interpolating between the tier 1 and tier 3 times. */
    private double fractionFor(HuntPlayer p) {
        HuntSettings cfg = game.settings();
        // E.g. tier times 4 s and 10 s become 2.4 s and 6 s with boots.
        double scale = p.has(ShopItem.BOOTS) ? 0.6 : 1.0;          // Boots shorten the ramp by 40%
        double seconds = p.stillTicks / 20.0;
        double rampStart = cfg.fadeTier1Seconds * scale;
        double rampEnd = cfg.fadeTier3Seconds * scale;
        if (seconds <= rampStart) return 0;
        if (seconds >= rampEnd) return 1;
        // With 4 s and 10 s, standing still 7 s gives 0.5.
        return (seconds - rampStart) / (rampEnd - rampStart);
    }

    /**
     * Applies the invisibility flicker as a real {@link MobEffectInstance},
     * updates the tier message and plays the breathing cue at full fade.
     * Invisibility is left alone while a gadget cloak is active.
     */
    private void applyFlicker(ServerLevel level, ServerPlayer sp, HuntPlayer p) {
        double fraction = fractionFor(p);
        // The invisible share of each cycle grows with the fade fraction.
        int cyclePos = p.stillTicks % CYCLE_TICKS;
        // Fraction 0 keeps all 10 ticks visible and 1 none; 0.3 gives 7 visible then 3 invisible
        // ticks per cycle.
        int visibleTicks = (int) Math.round((1.0 - fraction) * CYCLE_TICKS);
        boolean shouldBeInvisible = cyclePos >= visibleTicks;
        if (shouldBeInvisible != p.fadeInvisible) {
            p.fadeInvisible = shouldBeInvisible;
            if (shouldBeInvisible) {
                // The effect is touched only when visibility changes, not every tick.
                sp.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 100, 0, false, false));
                level.sendParticles(ParticleTypes.SMOKE, sp.getX(), sp.getY() + 1.0, sp.getZ(),
                        2, 0.1, 0.25, 0.1, 0);
            } else if (p.cloakTicks <= 0) {
                sp.removeEffect(MobEffects.INVISIBILITY);
            }
        } else if (shouldBeInvisible && cyclePos == 0) {
            // At full fade no tick of the cycle is visible, so nothing changes: the effect is
            // renewed once a cycle instead.
            sp.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 100, 0, false, false));
        }

        // 0 none, 1 below half, 2 from half until full, 3 full fade.
        int bucket;
        if (fraction >= 1.0) bucket = 3;
        else if (fraction >= 0.5) bucket = 2;
        else if (fraction > 0.0) bucket = 1;
        else bucket = 0;
        if (bucket != p.fadeTier) {
            p.fadeTier = bucket;
            sp.sendSystemMessage(Component.translatable("bloodtower.hunt.fade.tier" + bucket), true);
            if (bucket == 3) {
                sp.playNotifySound(SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.MASTER, 0.25f, 1.8f);
            }
        }

        // Needs breathIntervalTicks above zero, or the modulo throws.
        if (fraction >= 1.0 && p.stillTicks % game.settings().breathIntervalTicks == 0) {
            level.sendParticles(ParticleTypes.SMOKE, sp.getX(), sp.getY() + 1.0, sp.getZ(),
                    1, 0.05, 0.1, 0.05, 0);
            level.playSound(null, sp.getX(), sp.getY(), sp.getZ(),
                    SoundEvents.PLAYER_BREATH, SoundSource.PLAYERS, 0.12f, 0.8f);
        }
    }

    private void breakFade(ServerPlayer sp, HuntPlayer p) {
        p.fadeTier = 0;
        if (p.fadeInvisible && p.cloakTicks <= 0) {
            sp.removeEffect(MobEffects.INVISIBILITY);
        }
        p.fadeInvisible = false;
        sp.sendSystemMessage(Component.translatable("bloodtower.hunt.fade.broken"), true);
    }

    private void clear(HuntPlayer p) {
        // Nothing to undo, so skip the player lookup.
        if (p.fadeTier == 0 && p.stillTicks == 0 && !p.fadeInvisible) return;
        p.fadeTier = 0;
        p.stillTicks = 0;
        ServerPlayer sp = game.serverPlayer(p.uuid);
        if (sp != null && p.fadeInvisible && p.cloakTicks <= 0) {
            sp.removeEffect(MobEffects.INVISIBILITY);
        }
        p.fadeInvisible = false;
    }

    /**
     * Snaps a hider's stillness so the fade sits at the given tier
     * (0 = none, 3 = full fade), bypassing the real stillness accrual.
     */
    public void force(HuntPlayer p, int tier) {
        ServerPlayer sp = game.serverPlayer(p.uuid);
        if (sp == null) return;
        HuntSettings cfg = game.settings();
        // Pick a fraction inside the requested tier and convert it back to
        // still ticks along the unscaled ramp.
        double rampStart = cfg.fadeTier1Seconds;                    // fraction 0
        double rampEnd = cfg.fadeTier3Seconds;                      // fraction 1.0
        // Tier 1 sits just past the ramp start and tier 2 on its halfway mark. E.g. 4 s and 10 s
        // give 140 still ticks for tier 2.
        double targetFraction = switch (tier) {
            case 1 -> 0.05;
            case 2 -> 0.5;
            case 3 -> 1.0;
            default -> 0;
        };
        // Uses the unscaled ramp, so a hider with boots can land in a higher tier than asked.
        p.stillTicks = (int) Math.round((rampStart + targetFraction * (rampEnd - rampStart)) * 20);
        // Clearing this makes applyFlicker re-add invisibility whenever the forced cycle position
        // is in the invisible share.
        p.fadeInvisible = false;
        applyFlicker(game.level(), sp, p);
    }
}
