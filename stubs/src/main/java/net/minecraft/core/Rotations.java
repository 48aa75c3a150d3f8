// Stand-in for Minecraft 1.21.1 (an armor stand limb pose, in degrees): only the members the mods call.
package net.minecraft.core;

public record Rotations(float x, float y, float z) {
}
