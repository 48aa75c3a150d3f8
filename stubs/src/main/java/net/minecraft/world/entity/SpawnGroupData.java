// Stand-in for Minecraft 1.21.1 (data shared by a spawned group): only the members the mods call.
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
