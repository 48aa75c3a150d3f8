// Stand-in for Minecraft 1.21.1 (registry lookups): only the members the mods call.
package net.minecraft.core;

public interface HolderLookup<T> {
    interface Provider {
    }
}
