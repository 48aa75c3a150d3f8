// Stand-in for Minecraft 1.21.1 (title fade times packet): only the members the mods call.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** Sets how many ticks the title takes to fade in, stays, and takes to fade out. */
public record ClientboundSetTitlesAnimationPacket(int fadeIn, int stay, int fadeOut) implements Packet<ClientGamePacketListener> {
    @Override
    public String describe() {
        return "(title times) " + fadeIn + " " + stay + " " + fadeOut;
    }
}
