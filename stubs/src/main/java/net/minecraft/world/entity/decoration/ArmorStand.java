// Stand-in for Minecraft 1.21.1 (an armor stand): only the members the mods call.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.Rotations;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** Nothing is drawn here, so the looks set on a stand are not kept. */
public class ArmorStand extends LivingEntity {
    public ArmorStand(EntityType<? extends ArmorStand> type, Level level) { super(type, level); }

    public void setNoBasePlate(boolean noBasePlate) {}

    public void setShowArms(boolean showArms) {}

    public void setLeftArmPose(Rotations pose) {}

    public void setRightArmPose(Rotations pose) {}
}
