// Stand-in for Minecraft 1.21.1 (height maps): only the members the mods call.
package net.minecraft.world.level.levelgen;

public class Heightmap {
    public enum Types { MOTION_BLOCKING_NO_LEAVES }
}
