// Stand-in for Minecraft 1.21.1 (the level's damage source factory): only the members the mods call.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** A level creates one with new DamageSources() and hands it out from damageSources(). */
public class DamageSources {
    public DamageSource mobAttack(LivingEntity mob) { return new DamageSource(mob); }

    public DamageSource playerAttack(Player player) { return new DamageSource(player); }

    public DamageSource indirectMagic(Entity source, Entity causer) { return new DamageSource(causer); }

    public DamageSource thorns(Entity source) { return new DamageSource(source); }

    public DamageSource onFire() { return new DamageSource(null); }

    public DamageSource generic() { return new DamageSource(null); }
}
