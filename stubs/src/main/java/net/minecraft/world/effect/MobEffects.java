// Stand-in for Minecraft 1.21.1 (the vanilla status effects): only the members the mods call.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffects {
    public static final Holder<MobEffect> MOVEMENT_SPEED = make();
    public static final Holder<MobEffect> MOVEMENT_SLOWDOWN = make();
    public static final Holder<MobEffect> CONFUSION = make();
    public static final Holder<MobEffect> DAMAGE_RESISTANCE = make();
    public static final Holder<MobEffect> FIRE_RESISTANCE = make();
    public static final Holder<MobEffect> INVISIBILITY = make();
    public static final Holder<MobEffect> BLINDNESS = make();
    public static final Holder<MobEffect> NIGHT_VISION = make();
    public static final Holder<MobEffect> POISON = make();
    public static final Holder<MobEffect> WITHER = make();
    public static final Holder<MobEffect> GLOWING = make();
    public static final Holder<MobEffect> DARKNESS = make();

    private static Holder<MobEffect> make() {
        return Holder.direct(new MobEffect());
    }
}
