// Stand-in for Minecraft 1.21.1 (a vex): only the members the mods call.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Vex extends Mob {
    private int limitedLifeTicks = -1;

    public Vex(EntityType<? extends Vex> type, Level level) { super(type, level); }

    /** No AI runs here, so the owner is not kept. */
    public void setOwner(Mob owner) {}

    public void setLimitedLife(int ticks) { this.limitedLifeTicks = ticks; }

    /** Once its life runs out a vex loses a point of health a second. */
    @Override
    public void tick() {
        super.tick();
        if (limitedLifeTicks > 0 && --limitedLifeTicks == 0) {
            limitedLifeTicks = 20;
            hurt(damageSources().generic(), 1.0F);
        }
    }
}
