// Stand-in for Minecraft 1.21.1 (the local difficulty handed to spawns): only the members the mods call.
package net.minecraft.world;

public class DifficultyInstance {
}
