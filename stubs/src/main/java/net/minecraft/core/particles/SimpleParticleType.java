// Stand-in for Minecraft 1.21.1 (a particle with no options): only the members the mods call.
package net.minecraft.core.particles;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    SimpleParticleType(String id) {
        super(id);
    }
}
