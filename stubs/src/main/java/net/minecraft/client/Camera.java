// Stand-in for Minecraft 1.21.1 (the camera, at the client player's eyes): only the members the mods call.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    public Vec3 getPosition() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player == null ? Vec3.ZERO : mc.player.getEyePosition();
    }
}
