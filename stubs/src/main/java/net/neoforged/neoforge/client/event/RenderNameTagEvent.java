// Stand-in for NeoForge (a name tag about to be drawn): only the members the mods call.
package net.neoforged.neoforge.client.event;

import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.common.util.TriState;

public class RenderNameTagEvent extends Event {
    private final Entity entity;
    private final float partialTick;
    private TriState canRender = TriState.DEFAULT;

    /** Internal: posted for each name tag the client draws. */
    public RenderNameTagEvent(Entity entity, float partialTick) {
        this.entity = entity;
        this.partialTick = partialTick;
    }

    public Entity getEntity() {
        return entity;
    }

    public float getPartialTick() {
        return partialTick;
    }

    public void setCanRender(TriState canRender) {
        this.canRender = canRender;
    }

    public TriState getCanRender() {
        return canRender;
    }
}
