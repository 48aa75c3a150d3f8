// Stand-in for Minecraft 1.21.1 (a particle with its options): only the members the mods call.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
