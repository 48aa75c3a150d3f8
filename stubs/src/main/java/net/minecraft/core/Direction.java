// Stand-in for Minecraft 1.21.1 (the six block faces): only the members the mods call.
package net.minecraft.core;

public enum Direction {
    DOWN, UP, NORTH, SOUTH, WEST, EAST
}
