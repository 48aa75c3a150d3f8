// Stand-in for Minecraft 1.21.1 (an open container view; there is no client to sync here): only the members the mods call.
package net.minecraft.world.inventory;

public class AbstractContainerMenu {
    /** The stand-in's inventory is read directly, so there are no changes to send. */
    public void broadcastChanges() {}
}
