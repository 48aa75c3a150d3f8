// Stand-in for Minecraft 1.21.1 (the vanilla blocks the mods and the flat world use): only the members the mods call.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

/**
 * Blocks here carry only air and collision flags. Unlike in Minecraft, cobweb does not slow
 * entities, fire does not burn and the bell only plays its sound.
 */
public class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().noCollission().air()));
    public static final Block STONE = register("stone", new Block(Properties.of()));
    public static final Block DEEPSLATE = register("deepslate", new Block(Properties.of()));
    public static final Block BONE_BLOCK = register("bone_block", new Block(Properties.of()));
    public static final Block REDSTONE_BLOCK = register("redstone_block", new Block(Properties.of()));
    public static final Block COBWEB = register("cobweb", new Block(Properties.of().noCollission()));
    public static final Block FIRE = register("fire", new Block(Properties.of().noCollission()));
    public static final Block BELL = register("bell", new BellBlock(Properties.of()));

    private static Block register(String name, Block block) {
        return BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace(name), block);
    }
}
