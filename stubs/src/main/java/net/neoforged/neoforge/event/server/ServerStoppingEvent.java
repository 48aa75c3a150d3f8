// Stand-in for NeoForge (the server is stopping): only the members the mods call.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.Event;

public class ServerStoppingEvent extends Event {

    public ServerStoppingEvent(MinecraftServer server) {
    }
}
