// Stand-in for Minecraft 1.21.1 (the frame time handed to HUD layers): only the members the mods call.
package net.minecraft.client;

public interface DeltaTracker {
}
