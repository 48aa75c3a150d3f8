// Stand-in for Minecraft 1.21.1 (a baked model part: its boxes and children, rendered through a PoseStack): only the members the mods call.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class ModelPart {
    public float x, y, z;
    public float xRot, yRot, zRot;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;

    /** Internal: baked from a PartDefinition. */
    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children, PartPose pose) {
        this.cubes = cubes;
        this.children = children;
        x = pose.x();
        y = pose.y();
        z = pose.z();
        xRot = pose.xRot();
        yRot = pose.yRot();
        zRot = pose.zRot();
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    /** Moves to the part's pivot (model units are 1/16 block) and turns by its rotation. */
    public void translateAndRotate(PoseStack poseStack) {
        poseStack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0F || yRot != 0F || zRot != 0F) {
            poseStack.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        }
    }

    /** Sends the 24 corners (6 faces of 4) of each box, this part's then its children's. */
    public void render(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay) {
        poseStack.pushPose();
        translateAndRotate(poseStack);
        Matrix4f m = poseStack.last().pose();
        for (Cube cube : cubes) cube.emit(m, buffer);
        for (ModelPart child : children.values()) child.render(poseStack, buffer, packedLight, packedOverlay);
        poseStack.popPose();
    }

    /** Internal: a box between two corners in model units. */
    public record Cube(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
        private static final int[][] FACES = {
            {0, 1, 3, 2}, {4, 6, 7, 5}, {0, 4, 5, 1}, {2, 3, 7, 6}, {0, 2, 6, 4}, {1, 5, 7, 3}};

        void emit(Matrix4f m, VertexConsumer buffer) {
            for (int[] face : FACES) {
                for (int corner : face) {
                    Vector3f v = new Vector3f((corner & 4) == 0 ? minX : maxX, (corner & 2) == 0 ? minY : maxY,
                            (corner & 1) == 0 ? minZ : maxZ).div(16.0F);
                    m.transformPosition(v);
                    buffer.addVertex(v.x, v.y, v.z);
                }
            }
        }
    }
}
