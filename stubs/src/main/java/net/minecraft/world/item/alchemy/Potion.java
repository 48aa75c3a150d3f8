// Stand-in for Minecraft 1.21.1 (a potion kind; its effects are not modelled here): only the members the mods call.
package net.minecraft.world.item.alchemy;

public class Potion {
}
