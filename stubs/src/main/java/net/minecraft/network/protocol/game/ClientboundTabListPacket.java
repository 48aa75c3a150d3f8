// Stand-in for Minecraft 1.21.1 (tab list header and footer packet): only the members the mods call.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundTabListPacket(Component header, Component footer) implements Packet<ClientGamePacketListener> {
    @Override
    public String describe() {
        return "(tab list) " + header.getString() + " | " + footer.getString();
    }
}
