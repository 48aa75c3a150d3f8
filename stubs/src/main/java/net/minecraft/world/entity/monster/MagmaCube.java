// Stand-in for Minecraft 1.21.1 (a magma cube): only the members the mods call.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class MagmaCube extends Mob {
    private int size;

    public MagmaCube(EntityType<? extends MagmaCube> type, Level level) {
        super(type, level);
        setSize(1 << random.nextInt(3), true);
    }

    /** Size sets health (size squared), attack and the box, as in Minecraft. */
    public void setSize(int size, boolean resetHealth) {
        this.size = Math.max(1, Math.min(size, 127));
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(this.size * this.size);
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(this.size);
        if (resetHealth) setHealth(getMaxHealth());
    }

    @Override
    protected float scale() { return super.scale() * size; }
}
