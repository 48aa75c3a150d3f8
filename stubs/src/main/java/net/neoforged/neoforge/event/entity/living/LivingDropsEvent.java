// Stand-in for NeoForge (a dead entity's drops, which the poster spawns afterwards): only the members the mods call.
package net.neoforged.neoforge.event.entity.living;

import java.util.Collection;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;

public class LivingDropsEvent extends LivingEvent {
    private final Collection<ItemEntity> drops;

    public LivingDropsEvent(LivingEntity entity, DamageSource source, Collection<ItemEntity> drops, boolean recentlyHit) {
        super(entity);
        this.drops = drops;
    }

    public Collection<ItemEntity> getDrops() {
        return drops;
    }
}
