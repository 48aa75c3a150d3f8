// Stand-in for Minecraft 1.21.1 (the client's view of its level (the integrated server's level)): only the members the mods call.
package net.minecraft.client.multiplayer;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;

public class ClientLevel {
    private final LocalPlayer player;

    /** Internal: the level the client player stands in. */
    public ClientLevel(LocalPlayer player) {
        this.player = player;
    }

    public BlockHitResult clip(ClipContext context) {
        return player.level().clip(context);
    }
}
