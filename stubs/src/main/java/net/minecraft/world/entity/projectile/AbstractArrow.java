// Stand-in for Minecraft 1.21.1 (an arrow-like projectile): only the members the mods call.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class AbstractArrow extends Projectile {
    public Pickup pickup = Pickup.DISALLOWED;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) { super(type, level); }

    public void setBaseDamage(double damage) {}

    public enum Pickup { DISALLOWED }
}
