// Stand-in for Minecraft 1.21.1 (a player's server connection): only the members the mods call.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;
import standin.Host;

/** There is no network: a packet sent to a player is printed as what the player receives. */
public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) { this.player = player; }

    public void send(Packet<?> packet) {
        Host.out("[" + player.getScoreboardName() + "] " + packet.describe());
    }
}
