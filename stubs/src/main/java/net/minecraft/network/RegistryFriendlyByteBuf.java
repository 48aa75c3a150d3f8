// Stand-in for Minecraft 1.21.1 (the buffer payloads are written to): only the members the mods call.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import net.minecraft.core.RegistryAccess;

/** The registries are not needed by any codec the mods use, so only the buffer is kept. */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf(ByteBuf source, RegistryAccess registryAccess) {
        super(source);
    }
}
