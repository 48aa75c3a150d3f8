// Stand-in for Minecraft 1.21.1 (a sound; nothing is played here, its id is printed): only the members the mods call.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvent {
    private final ResourceLocation location;

    /** Internal: a vanilla sound of that id (SoundEvents). */
    SoundEvent(String id) {
        this.location = ResourceLocation.withDefaultNamespace(id);
    }

    public ResourceLocation getLocation() { return location; }
}
