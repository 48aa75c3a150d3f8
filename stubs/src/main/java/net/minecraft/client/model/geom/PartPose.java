// Stand-in for Minecraft 1.21.1 (a model part's offset and rotation): only the members the mods call.
package net.minecraft.client.model.geom;

public record PartPose(float x, float y, float z, float xRot, float yRot, float zRot) {
    public static final PartPose ZERO = new PartPose(0F, 0F, 0F, 0F, 0F, 0F);
}
