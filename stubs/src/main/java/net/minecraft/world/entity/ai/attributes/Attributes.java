// Stand-in for Minecraft 1.21.1 (the vanilla attributes): only the members the mods call.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public class Attributes {
    public static final Holder<Attribute> MAX_HEALTH = make(20, 1, 1024);
    public static final Holder<Attribute> ATTACK_DAMAGE = make(2, 0, 2048);
    public static final Holder<Attribute> MOVEMENT_SPEED = make(0.7, 0, 1024);
    public static final Holder<Attribute> KNOCKBACK_RESISTANCE = make(0, 0, 1);
    public static final Holder<Attribute> SCALE = make(1, 0.0625, 16);

    /**
     * Direct holders here; Minecraft's are registry references.
     */
    private static Holder<Attribute> make(double def, double min, double max) {
        return Holder.direct(new Attribute(def, min, max));
    }
}
