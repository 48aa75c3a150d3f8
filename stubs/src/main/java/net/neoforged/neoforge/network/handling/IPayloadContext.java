// Stand-in for NeoForge (what a payload handler is given): only the members the mods call.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The sending player (server-bound) or the receiving player (client-bound). */
    Player player();

    /** Runs the work on the main thread; the stand-in has only one, so it runs now. */
    void enqueueWork(Runnable task);
}
