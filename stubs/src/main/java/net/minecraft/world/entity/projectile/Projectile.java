// Stand-in for Minecraft 1.21.1 (a projectile; it does not fly here): only the members the mods call.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity {
    protected Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    /** Nothing flies or hits here, so the owner is not kept. */
    public void setOwner(Entity owner) {}

    /** Aims along (x, y, z) at the speed, with a spread that grows with inaccuracy. */
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        double len = Math.sqrt(x * x + y * y + z * z);
        double spread = 0.0075 * inaccuracy;
        Vec3 motion = new Vec3((x / len + random.nextGaussian() * spread) * velocity,
                (y / len + random.nextGaussian() * spread) * velocity,
                (z / len + random.nextGaussian() * spread) * velocity);
        setDeltaMovement(motion);
    }

    /** Sets the start at the owner's eyes. */
    protected void startAt(Entity owner) {
        setPos(owner.getX(), owner.getEyePosition().y - 0.1, owner.getZ());
    }
}
