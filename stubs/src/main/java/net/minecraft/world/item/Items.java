// Stand-in for Minecraft 1.21.1 (the vanilla items the mods name): only the members the mods call.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * In this stub, every item is a plain Item with only a maximum stack size. Golden apples are not
 * food, and tools, armour and weapons have no durability, unlike in Minecraft.
 */
public class Items {
    public static final Item AIR = register("air", 64);
    public static final Item ARROW = register("arrow", 64);
    public static final Item BLAZE_ROD = register("blaze_rod", 64);
    public static final Item DIAMOND = register("diamond", 64);
    public static final Item GOLDEN_APPLE = register("golden_apple", 64);
    public static final Item ENCHANTED_GOLDEN_APPLE = register("enchanted_golden_apple", 64);
    public static final Item PLAYER_HEAD = register("player_head", 64);
    public static final Item BOW = register("bow", 1);
    public static final Item CHAINMAIL_CHESTPLATE = register("chainmail_chestplate", 1);
    public static final Item DIAMOND_CHESTPLATE = register("diamond_chestplate", 1);
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe", 1);
    public static final Item DIAMOND_SWORD = register("diamond_sword", 1);
    public static final Item LEATHER_CHESTPLATE = register("leather_chestplate", 1);
    public static final Item LEATHER_HELMET = register("leather_helmet", 1);
    public static final Item NETHERITE_AXE = register("netherite_axe", 1);
    public static final Item NETHERITE_HELMET = register("netherite_helmet", 1);
    public static final Item SPLASH_POTION = register("splash_potion", 1);
    public static final Item TRIDENT = register("trident", 1);

    private static Item register(String name, int maxStackSize) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.fromNamespaceAndPath("minecraft", name),
                new Item(new Item.Properties().stacksTo(maxStackSize)));
    }
}
