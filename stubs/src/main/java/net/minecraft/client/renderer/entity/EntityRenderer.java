// Stand-in for Minecraft 1.21.1 (an entity renderer): only the members the mods call.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
}
