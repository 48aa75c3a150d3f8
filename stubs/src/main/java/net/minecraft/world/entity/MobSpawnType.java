// Stand-in for Minecraft 1.21.1 (why a mob spawned): only the members the mods call.
package net.minecraft.world.entity;

public enum MobSpawnType { EVENT, MOB_SUMMONED, REINFORCEMENT }
