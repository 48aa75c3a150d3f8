// Stand-in for Minecraft 1.21.1 (the vanilla status effects): only the members the mods call.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffects {
    public static final Holder<MobEffect> MOVEMENT_SPEED = make("speed");
    public static final Holder<MobEffect> MOVEMENT_SLOWDOWN = make("slowness");
    public static final Holder<MobEffect> CONFUSION = make("nausea");
    public static final Holder<MobEffect> DAMAGE_RESISTANCE = make("resistance");
    public static final Holder<MobEffect> FIRE_RESISTANCE = make("fire_resistance");
    public static final Holder<MobEffect> INVISIBILITY = make("invisibility");
    public static final Holder<MobEffect> BLINDNESS = make("blindness");
    public static final Holder<MobEffect> NIGHT_VISION = make("night_vision");
    public static final Holder<MobEffect> POISON = make("poison");
    public static final Holder<MobEffect> WITHER = make("wither");
    public static final Holder<MobEffect> GLOWING = make("glowing");
    public static final Holder<MobEffect> DARKNESS = make("darkness");

    /**
     * Wraps the effect in a direct holder tied to no registry, whereas Minecraft registers each
     * effect and hands out registry references.
     */
    private static Holder<MobEffect> make(String id) {
        return Holder.direct(new MobEffect(id));
    }
}
