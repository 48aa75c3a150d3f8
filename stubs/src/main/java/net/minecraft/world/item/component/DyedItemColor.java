// Stand-in for Minecraft 1.21.1 (the dye colour of leather gear): only the members the mods call.
package net.minecraft.world.item.component;

public record DyedItemColor(int rgb, boolean showInTooltip) {
}
