// Stand-in for Minecraft 1.21.1 (subtitle packet): only the members the mods call.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

/** Sets the line under the title. */
public record ClientboundSetSubtitleTextPacket(Component text) implements Packet<ClientGamePacketListener> {
    @Override
    public String describe() {
        return "(subtitle) " + text.getString();
    }
}
