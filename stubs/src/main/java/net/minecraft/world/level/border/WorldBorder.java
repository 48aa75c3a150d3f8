// Stand-in for Minecraft 1.21.1 (a level's world border): only the members the mods call.
package net.minecraft.world.level.border;

public class WorldBorder {
    private double centerX;
    private double centerZ;
    private double size = 5.9999968E7;

    public boolean isWithinBounds(double x, double z) {
        double half = size / 2;
        return x >= centerX - half && x < centerX + half && z >= centerZ - half && z < centerZ + half;
    }
}
