// Stand-in for Minecraft 1.21.1 (how an item in use is held): only the members the mods call.
package net.minecraft.world.item;

public enum UseAnim { NONE, BOW }
