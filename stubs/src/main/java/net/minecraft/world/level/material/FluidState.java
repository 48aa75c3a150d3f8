// Stand-in for Minecraft 1.21.1 (the fluid in a block; the flat world has none): only the members the mods call.
package net.minecraft.world.level.material;

public class FluidState {
    private final boolean empty;

    public FluidState(boolean empty) {
        this.empty = empty;
    }

    public boolean isEmpty() { return empty; }
}
