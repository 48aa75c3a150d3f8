// Stand-in for Minecraft 1.21.1 (a status effect; its action is not modelled here): only the members the mods call.
package net.minecraft.world.effect;

public class MobEffect {
}
