// Stand-in for Minecraft 1.21.1 (title packet): only the members the mods call.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

/** Sets the big title on the player's screen. */
public record ClientboundSetTitleTextPacket(Component text) implements Packet<ClientGamePacketListener> {
    @Override
    public String describe() {
        return "(title) " + text.getString();
    }
}
