// Stand-in for Minecraft 1.21.1 (a block's sound set): only the members the mods call.
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType WOOD = new SoundType();
}
