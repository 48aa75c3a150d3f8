// Stand-in for Minecraft 1.21.1 (a status effect; its action is not modelled here): only the members the mods call.
package net.minecraft.world.effect;

public class MobEffect {
    private final String id;

    /** Internal: a vanilla effect of that id (MobEffects). */
    MobEffect(String id) {
        this.id = "minecraft:" + id;
    }

    @Override
    public String toString() { return id; }
}
