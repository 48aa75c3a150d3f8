// Stand-in for Minecraft 1.21.1 (the type of an item stack component): only the members the mods call.
package net.minecraft.core.component;

public final class DataComponentType<T> {
}
