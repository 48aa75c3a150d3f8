// Stand-in for Minecraft 1.21.1 (an experience orb): only the members the mods call.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ExperienceOrb extends Entity {
    private int value;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) { super(type, level); }

    public int getValue() { return value; }

    /** Splits the amount into orbs of at most 50 points and adds them at the position. */
    public static void award(ServerLevel level, Vec3 pos, int amount) {
        while (amount > 0) {
            ExperienceOrb orb = EntityType.EXPERIENCE_ORB.create(level);
            orb.value = Math.min(amount, 50);
            amount -= orb.value;
            orb.setPos(pos);
            level.addFreshEntity(orb);
        }
    }
}
