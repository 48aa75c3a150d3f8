// Stand-in for Minecraft 1.21.1 (the server's registries): only the members the mods call.
package net.minecraft.core;

/** The stand-in keeps every registry in BuiltInRegistries; a server hands out one of these. */
public class RegistryAccess implements HolderLookup.Provider {
}
