// Stand-in for Minecraft 1.21.1 (an armor stand): only the members the mods call.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.Rotations;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
    private boolean noBasePlate, showArms;
    private Rotations leftArmPose = new Rotations(-10, 0, -10), rightArmPose = new Rotations(-15, 0, 10);

    public ArmorStand(EntityType<? extends ArmorStand> type, Level level) { super(type, level); }

    public void setNoBasePlate(boolean noBasePlate) { this.noBasePlate = noBasePlate; }

    public void setShowArms(boolean showArms) { this.showArms = showArms; }

    public void setLeftArmPose(Rotations pose) { this.leftArmPose = pose; }

    public void setRightArmPose(Rotations pose) { this.rightArmPose = pose; }
}
