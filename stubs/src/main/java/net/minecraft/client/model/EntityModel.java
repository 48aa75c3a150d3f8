// Stand-in for Minecraft 1.21.1 (an entity's model): only the members the mods call.
package net.minecraft.client.model;

import net.minecraft.world.entity.Entity;

public abstract class EntityModel<T extends Entity> {
}
