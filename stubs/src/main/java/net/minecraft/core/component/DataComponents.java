// Stand-in for Minecraft 1.21.1 (the vanilla item stack components): only the members the mods call.
package net.minecraft.core.component;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.item.alchemy.PotionContents;

/**
 * Each type is a bare marker with no codec and no registry entry, unlike the game's registered
 * component types.
 */
public class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = new DataComponentType<>();
    public static final DataComponentType<Component> CUSTOM_NAME = new DataComponentType<>();
    public static final DataComponentType<ItemLore> LORE = new DataComponentType<>();
    public static final DataComponentType<DyedItemColor> DYED_COLOR = new DataComponentType<>();
    public static final DataComponentType<ResolvableProfile> PROFILE = new DataComponentType<>();
    public static final DataComponentType<PotionContents> POTION_CONTENTS = new DataComponentType<>();
}
