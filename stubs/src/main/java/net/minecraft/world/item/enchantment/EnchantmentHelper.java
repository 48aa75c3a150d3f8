// Stand-in for Minecraft 1.21.1 (enchanting; enchantments are not modelled here): only the members the mods call.
package net.minecraft.world.item.enchantment;

import java.util.Optional;
import net.minecraft.core.RegistryAccess;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

public class EnchantmentHelper {
    /** The stand-in has no enchantments: the stack comes back as it went in. */
    public static ItemStack enchantItem(RandomSource random, ItemStack stack, int level, RegistryAccess access, Optional<?> options) {
        return stack;
    }
}
