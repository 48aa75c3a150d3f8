// Stand-in for Minecraft 1.21.1 (anything with an item form): only the members the mods call.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item asItem();
}
