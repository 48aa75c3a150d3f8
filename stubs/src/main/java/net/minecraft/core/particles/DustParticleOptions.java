// Stand-in for Minecraft 1.21.1 (coloured dust particles): only the members the mods call.
package net.minecraft.core.particles;

import org.joml.Vector3f;

public class DustParticleOptions implements ParticleOptions {
    public static final DustParticleOptions REDSTONE = new DustParticleOptions(new Vector3f(1.0F, 0.0F, 0.0F), 1.0F);

    public DustParticleOptions(Vector3f color, float scale) {}

    @Override
    public String toString() { return "minecraft:dust"; }
}
