// Stand-in for Minecraft 1.21.1 (how much a box grows on each side): only the members the mods call.
package net.minecraft.client.model.geom.builders;

public record CubeDeformation(float grow) {
}
