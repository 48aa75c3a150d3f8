// Stand-in for Minecraft 1.21.1 (main or off hand): only the members the mods call.
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND }
