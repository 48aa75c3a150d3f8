// Stand-in for Minecraft 1.21.1 (a thrown potion): only the members the mods call.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ThrownPotion extends Projectile {
    public ThrownPotion(EntityType<? extends ThrownPotion> type, Level level) { super(type, level); }

    public ThrownPotion(Level level, LivingEntity owner) {
        this(EntityType.POTION, level);
        startAt(owner);
    }

    public void setItem(ItemStack stack) {}
}
