// Stand-in for Minecraft 1.21.1 (the local client player, kept in step with its server player): only the members the mods call.
package net.minecraft.client.player;

import net.minecraft.server.level.ServerPlayer;

public class LocalPlayer extends AbstractClientPlayer {
    private final ServerPlayer server;

    /** Internal: the client's copy of the integrated server's player. */
    public LocalPlayer(ServerPlayer server) {
        super(server.level(), server.getGameProfile());
        this.server = server;
        follow();
    }

    /** Internal: takes the server player's level, position and rotation. */
    public void follow() {
        setLevel(server.level());
        setPos(server.getX(), server.getY(), server.getZ());
        setYRot(server.getYRot());
        setXRot(server.getXRot());
    }

    @Override
    public boolean isSpectator() {
        return server.isSpectator();
    }

    @Override
    public boolean isCreative() {
        return server.isCreative();
    }

    @Override
    public boolean hasPermissions(int level) {
        return server.hasPermissions(level);
    }
}
