// Stand-in for Minecraft 1.21.1 (an active effect with duration and level): only the members the mods call.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffectInstance {
    private final Holder<MobEffect> effect;
    private int duration;
    private final int amplifier;

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient,
                             boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public Holder<MobEffect> getEffect() { return effect; }

    private boolean isInfiniteDuration() { return duration == -1; }

    /** Internal: one tick passes; false once the effect has run out. */
    public boolean tick() {
        if (isInfiniteDuration()) return true;
        if (duration > 0) duration--;
        return duration > 0;
    }

    /** Internal: a stronger, or as strong and longer, instance of the same effect replaces this one. */
    public boolean replacedBy(MobEffectInstance other) {
        return other.amplifier > amplifier || other.amplifier == amplifier && (other.isInfiniteDuration()
                || !isInfiniteDuration() && other.duration > duration);
    }

    @Override
    public String toString() {
        return effect.value() + " amplifier " + amplifier + " ticks " + (isInfiniteDuration() ? "infinite" : duration);
    }
}
