// Stand-in for Minecraft 1.21.1 (an invisible clickable box): only the members the mods call.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public class Interaction extends Entity {
    private float width = 1, height = 1;

    public Interaction(EntityType<? extends Interaction> type, Level level) { super(type, level); }

    @Override
    public float getBbWidth() { return width; }

    @Override
    public float getBbHeight() { return height; }

    /**
     * Only size is read; Minecraft also reads response, attack and interaction.
     */
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("width")) width = tag.getFloat("width");
        if (tag.contains("height")) height = tag.getFloat("height");
    }
}
