// Stand-in for Minecraft 1.21.1 (a particle kind; nothing is drawn here): only the members the mods call.
package net.minecraft.core.particles;

public class ParticleType<T extends ParticleOptions> {
}
