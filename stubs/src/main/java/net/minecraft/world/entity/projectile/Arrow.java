// Stand-in for Minecraft 1.21.1 (an arrow): only the members the mods call.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Arrow extends AbstractArrow {
    public Arrow(EntityType<? extends Arrow> type, Level level) { super(type, level); }

    public Arrow(Level level, LivingEntity owner, ItemStack pickupStack, ItemStack weapon) {
        this(EntityType.ARROW, level);
        startAt(owner);
    }
}
