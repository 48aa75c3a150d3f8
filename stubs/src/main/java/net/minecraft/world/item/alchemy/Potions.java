// Stand-in for Minecraft 1.21.1 (the vanilla potions): only the members the mods call.
package net.minecraft.world.item.alchemy;

import net.minecraft.core.Holder;

public class Potions {
    public static final Holder<Potion> POISON = Holder.direct(new Potion());
    public static final Holder<Potion> STRONG_POISON = Holder.direct(new Potion());
}
