// Stand-in for Minecraft 1.21.1 (a mob's path following; no AI runs here): only the members the mods call.
package net.minecraft.world.entity.ai.navigation;

public class PathNavigation {
    /** No path is ever followed here, so there is nothing to stop. */
    public void stop() {}
}
