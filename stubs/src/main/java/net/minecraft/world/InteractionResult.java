// Stand-in for Minecraft 1.21.1 (the outcome of a use): only the members the mods call.
package net.minecraft.world;

public enum InteractionResult { SUCCESS, PASS }
