// Stand-in for Minecraft 1.21.1 (a living entity's renderer: its model and layers): only the members the mods call.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;

public class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T>
        implements RenderLayerParent<T, M> {
    protected M model;
    protected final List<RenderLayer<T, M>> layers = new ArrayList<>();

    /** Internal: the game builds one per entity type. */
    public LivingEntityRenderer(M model) {
        this.model = model;
    }

    public final boolean addLayer(RenderLayer<T, M> layer) {
        return layers.add(layer);
    }

    @Override
    public M getModel() {
        return model;
    }

    /** The white flash (u) and, while dying, the red tint (v 3 instead of 10). */
    public static int getOverlayCoords(LivingEntity entity, float whiteness) {
        return OverlayTexture.pack((int) (whiteness * 15.0F), entity.isDeadOrDying() ? 3 : 10);
    }

    /** Internal: draws the entity's layers (the stand-in has no model skin) in model space. */
    public void render(T entity, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        poseStack.pushPose();
        // Model space has y pointing down and stands 1.5 blocks above the feet.
        poseStack.scale(-1.0F, -1.0F, 1.0F);
        poseStack.translate(0.0F, -1.501F, 0.0F);
        float age = entity.tickCount + partialTick;
        for (RenderLayer<T, M> layer : layers) {
            layer.render(poseStack, buffers, packedLight, entity, 0F, 0F, partialTick, age, 0F, 0F);
        }
        poseStack.popPose();
    }
}
