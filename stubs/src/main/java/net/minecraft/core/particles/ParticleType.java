// Stand-in for Minecraft 1.21.1 (a particle kind; nothing is drawn here, its id is printed): only the members the mods call.
package net.minecraft.core.particles;

public class ParticleType<T extends ParticleOptions> {
    private final String id;

    /** Internal: a vanilla particle kind of that id (ParticleTypes). */
    ParticleType(String id) {
        this.id = "minecraft:" + id;
    }

    @Override
    public String toString() { return id; }
}
