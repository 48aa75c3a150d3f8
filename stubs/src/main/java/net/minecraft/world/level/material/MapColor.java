// Stand-in for Minecraft 1.21.1 (a block's map colour): only the members the mods call.
package net.minecraft.world.level.material;

public class MapColor {
    public static final MapColor COLOR_BROWN = new MapColor(0x664C33);

    public MapColor(int col) {
    }
}
