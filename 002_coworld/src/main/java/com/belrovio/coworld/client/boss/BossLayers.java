/*
 * Adds one render layer each to the skeleton, spider, zombie, magma cube and vindicator renderers,
 * and a layer draws its boss gear only when the mob's custom name marks it as that layer's kind.
 * kind parses the translatable key after the prefix into a MiniBosses.Kind, and enraged looks for
 * the enraged key among the name's direct siblings. BossLayer.render checks both every frame and
 * passes the result to the subclass's dress. The subclasses place parts baked from BossModels in
 * the parent model's bone space or animate them by entity age, and call draw for a textured pass
 * plus an optional full-bright glow pass.
 */
package com.belrovio.coworld.client.boss;

import com.belrovio.coworld.content.MiniBosses;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.Locale;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Render layers that dress the vanilla mob models of the bosses with extra
 * modeled parts and a full-bright glow pass. Boss kind and enrage are read
 * from the mob's custom name, so the client needs no extra sync.
 */
@EventBusSubscriber(modid = "coworld", value = Dist.CLIENT)
public final class BossLayers {
    /**
     * Used both to detect a boss name and to strip the key before the enum lookup; the enraged
     * sibling key shares it.
     */
    private static final String PREFIX = "coworld.boss.";
    /**
     * Packed lightmap value with block and sky light both at 15, used for the glow pass.
     */
    private static final int FULL_BRIGHT = 0xF000F0;

    private BossLayers() {}

    /** The Kind hidden in this mob's customName, or null if no boss marker. */
    @Nullable
    static MiniBosses.Kind kind(LivingEntity entity) {
        // Only the root contents are checked, not siblings; e.g. "coworld.boss.skeleton_king"
        // becomes "SKELETON_KING" and so Kind.SKELETON_KING, while an unknown suffix makes valueOf
        // throw and yields null; Locale.ROOT keeps the uppercasing the same under every system
        // locale.
        Component name = entity.getCustomName();
        if (name != null
                && name.getContents() instanceof TranslatableContents contents
                && contents.getKey().startsWith(PREFIX)) {
            try {
                return MiniBosses.Kind.valueOf(
                        contents.getKey().substring(PREFIX.length()).toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException ignored) {
                return null;
            }
        }
        return null;
    }

    /** Enraged bosses carry the "coworld.boss.enraged" sibling chip. */
    static boolean enraged(LivingEntity entity) {
        // Checks only direct siblings with an exact key match, independent of whether kind finds a
        // boss.
        Component name = entity.getCustomName();
        return name != null && name.getSiblings().stream().anyMatch(part ->
                part.getContents() instanceof TranslatableContents t
                        && t.getKey().equals(PREFIX + "enraged"));
    }

    @SubscribeEvent
    public static void addLayers(EntityRenderersEvent.AddLayers event) {
        // Each factory runs once per renderer, so the layer constructors bake their model parts at
        // this point, not per frame.
        EntityModelSet models = event.getEntityModels();
        add(event, EntityType.SKELETON, r -> new KingLayer<>(r, models));
        add(event, EntityType.SPIDER, r -> new QueenLayer<>(r, models));
        add(event, EntityType.ZOMBIE, r -> new NecromancerLayer<>(r, models));
        add(event, EntityType.MAGMA_CUBE, r -> new MagmaLayer<>(r, models));
        add(event, EntityType.VINDICATOR, r -> new KnightLayer<>(r, models));
    }

    /**
     * Raw types bridge the event's generic renderer lookup and the layer factory; a missing
     * renderer or one that is not a LivingEntityRenderer gets no layer, without any error.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void add(EntityRenderersEvent.AddLayers event, EntityType<?> type,
                            Function<LivingEntityRenderer, RenderLayer> layer) {
        EntityRenderer<?> renderer = event.getRenderer((EntityType) type);
        if (renderer instanceof LivingEntityRenderer living) {
            living.addLayer(layer.apply(living));
        }
    }

    /** Renders a part with its texture, plus a full-bright glow pass (doubled when enraged). */
    static void draw(ModelPart part, PoseStack pose, MultiBufferSource buffers, int light,
                     int overlay, String texture, boolean glows, boolean enraged) {
        // The first pass uses the entity's light and hurt overlay; the glow pass loads texture +
        // "_glow" (e.g. "crown_glow") with the eyes render type, whose additive blending makes the
        // second enraged pass brighter.
        part.render(pose, buffers.getBuffer(RenderType.entityCutoutNoCull(BossModels.texture(texture))),
                light, overlay);
        if (glows) {
            ResourceLocation glow = BossModels.texture(texture + "_glow");
            for (int i = 0; i < (enraged ? 2 : 1); i++) {
                part.render(pose, buffers.getBuffer(RenderType.eyes(glow)), FULL_BRIGHT,
                        OverlayTexture.NO_OVERLAY);
            }
        }
    }

    /** A cloth part that swings with walking/running like a real back piece. */
    static void cape(ModelPart cape, ModelPart body, float back, PoseStack pose,
                     MultiBufferSource buffers, int light, int overlay, String texture,
                     float limbSwingAmount, float age) {
        // Works in the body bone's space, moved 0.02 down and back by `back` model pixels (divided
        // by 16 for blocks). xRot is written into the part before each draw: standing still gives
        // about 0.08 ± 0.04 of sway, and a full stride (limbSwingAmount ≥ 1) gives 0.78 ± 0.04.
        pose.pushPose();
        body.translateAndRotate(pose);
        pose.translate(0D, 0.02D, back / 16F);
        cape.xRot = 0.08F + Math.min(1F, limbSwingAmount) * 0.7F
                + Mth.sin(age * 0.08F) * 0.04F;
        draw(cape, pose, buffers, light, overlay, texture, false, false);
        pose.popPose();
    }

    /**
     * Base layer that filters by kind, so subclasses only supply dress and never repeat the boss
     * check.
     */
    private abstract static class BossLayer<T extends LivingEntity, M extends EntityModel<T>>
            extends RenderLayer<T, M> {
        private final MiniBosses.Kind kind;

        BossLayer(RenderLayerParent<T, M> parent, MiniBosses.Kind kind) {
            super(parent);
            this.kind = kind;
        }

        @Override
        public final void render(PoseStack pose, MultiBufferSource buffers, int light, T entity,
                                 float limbSwing, float limbSwingAmount, float partialTick,
                                 float age, float headYaw, float headPitch) {
            // A plain skeleton, or a boss of another kind sharing the same renderer, gets nothing
            // from this layer.
            if (entity.isInvisible() || kind(entity) != kind) {
                return;
            }
            // A whiteness of 0 leaves only the hurt/death red tint, so the added parts flash
            // together with the mob's body.
            int overlay = LivingEntityRenderer.getOverlayCoords(entity, 0F);
            dress(pose, buffers, light, overlay, entity, limbSwingAmount, age, enraged(entity));
        }

        abstract void dress(PoseStack pose, MultiBufferSource buffers, int light, int overlay,
                            T entity, float limbSwingAmount, float age, boolean enraged);
    }

    /** Skeleton King: crown on the head and a royal cape on the body. */
    private static final class KingLayer<T extends LivingEntity, M extends HumanoidModel<T>>
            extends BossLayer<T, M> {
        private final ModelPart crown;
        private final ModelPart cape;

        KingLayer(RenderLayerParent<T, M> parent, EntityModelSet models) {
            super(parent, MiniBosses.Kind.SKELETON_KING);
            this.crown = models.bakeLayer(BossModels.CROWN).getChild("crown");
            this.cape = models.bakeLayer(BossModels.CAPE).getChild("cape");
        }

        @Override
        void dress(PoseStack pose, MultiBufferSource buffers, int light, int overlay, T entity,
                   float limbSwingAmount, float age, boolean enraged) {
            // Drawn in the head bone's space, so the crown follows head yaw and pitch.
            pose.pushPose();
            getParentModel().head.translateAndRotate(pose);
            draw(crown, pose, buffers, light, overlay, "crown", true, enraged);
            pose.popPose();
            // The royal cape hangs 2.1 model pixels behind the body bone.
            cape(cape, getParentModel().body, 2.1F, pose, buffers, light, overlay,
                    "cape_royal", limbSwingAmount, age);
        }
    }

    /** Spider Queen: extra head and body parts following the spider's "head" and
     *  "body1" bones. */
    private static final class QueenLayer<T extends LivingEntity, M extends HierarchicalModel<T>>
            extends BossLayer<T, M> {
        private final ModelPart head;
        private final ModelPart body;

        QueenLayer(RenderLayerParent<T, M> parent, EntityModelSet models) {
            super(parent, MiniBosses.Kind.SPIDER_QUEEN);
            this.head = models.bakeLayer(BossModels.QUEEN_HEAD).getChild("head");
            this.body = models.bakeLayer(BossModels.QUEEN_BODY).getChild("body");
        }

        @Override
        void dress(PoseStack pose, MultiBufferSource buffers, int light, int overlay, T entity,
                   float limbSwingAmount, float age, boolean enraged) {
            // The spider model's root supplies the "head" and "body1" bones; both extra parts
            // share the "queen" texture and its glow.
            ModelPart root = getParentModel().root();
            pose.pushPose();
            root.getChild("head").translateAndRotate(pose);
            draw(head, pose, buffers, light, overlay, "queen", true, enraged);
            pose.popPose();
            pose.pushPose();
            root.getChild("body1").translateAndRotate(pose);
            draw(body, pose, buffers, light, overlay, "queen", true, enraged);
            pose.popPose();
        }
    }

    /** Necromancer: skulls orbiting the body -- three normally, five and faster
     *  when enraged. */
    private static final class NecromancerLayer<T extends LivingEntity, M extends HumanoidModel<T>>
            extends BossLayer<T, M> {
        private final ModelPart skull;

        NecromancerLayer(RenderLayerParent<T, M> parent, EntityModelSet models) {
            super(parent, MiniBosses.Kind.NECROMANCER);
            this.skull = models.bakeLayer(BossModels.SKULL).getChild("skull");
        }

        @Override
        void dress(PoseStack pose, MultiBufferSource buffers, int light, int overlay, T entity,
                   float limbSwingAmount, float age, boolean enraged) {
            // Skulls are spaced evenly, e.g. three at offsets 0, 2π/3 and 4π/3, on a 0.85-block
            // radius. Each bobs ±0.08 around -0.15 with its own phase, and its yaw follows its
            // orbit angle. No bone transform is applied, so the orbit is centred on the layer's
            // pose.
            int count = enraged ? 5 : 3;
            float speed = enraged ? 0.11F : 0.06F;
            for (int i = 0; i < count; i++) {
                float angle = age * speed + i * Mth.TWO_PI / count;
                pose.pushPose();
                pose.translate(Mth.cos(angle) * 0.85F,
                        -0.15F + Mth.sin(age * 0.12F + i * 1.7F) * 0.08F,
                        Mth.sin(angle) * 0.85F);
                pose.mulPose(Axis.YP.rotation(-angle - Mth.HALF_PI));
                pose.scale(1.2F, 1.2F, 1.2F);
                draw(skull, pose, buffers, light, overlay, "skull", true, enraged);
                pose.popPose();
            }
        }
    }

    /** Magma Golem: glowing spikes on the cube and four orbiting, tumbling rock
     *  shards. */
    private static final class MagmaLayer<T extends LivingEntity, M extends HierarchicalModel<T>>
            extends BossLayer<T, M> {
        private final ModelPart rock;
        private final ModelPart spikes;

        MagmaLayer(RenderLayerParent<T, M> parent, EntityModelSet models) {
            super(parent, MiniBosses.Kind.MAGMA_GOLEM);
            // One baked root supplies both the rock and the spikes children.
            ModelPart root = models.bakeLayer(BossModels.MAGMA);
            this.rock = root.getChild("rock");
            this.spikes = root.getChild("spikes");
        }

        @Override
        void dress(PoseStack pose, MultiBufferSource buffers, int light, int overlay, T entity,
                   float limbSwingAmount, float age, boolean enraged) {
            // Spikes are drawn in the layer's pose. The four shards sit 90° apart on a 0.42 radius
            // near height 1.22, tumble around Y and X, and are scaled to 0.32.
            draw(spikes, pose, buffers, light, overlay, "magma", true, enraged);
            float speed = enraged ? 0.09F : 0.045F;
            for (int i = 0; i < 4; i++) {
                float angle = age * speed + i * Mth.HALF_PI;
                pose.pushPose();
                pose.translate(Mth.cos(angle) * 0.42F,
                        1.22F + Mth.sin(age * 0.1F + i) * 0.04F,
                        Mth.sin(angle) * 0.42F);
                pose.mulPose(Axis.YP.rotation(age * 0.05F + i));
                pose.mulPose(Axis.XP.rotation(age * 0.03F));
                pose.scale(0.32F, 0.32F, 0.32F);
                draw(rock, pose, buffers, light, overlay, "magma", true, enraged);
                pose.popPose();
            }
        }
    }

    /** Fallen Knight (Vindicator): a helm over its head and the dark cape over
     *  its body. */
    private static final class KnightLayer<T extends LivingEntity, M extends HierarchicalModel<T>>
            extends BossLayer<T, M> {
        private final ModelPart helm;
        private final ModelPart cape;

        KnightLayer(RenderLayerParent<T, M> parent, EntityModelSet models) {
            super(parent, MiniBosses.Kind.FALLEN_KNIGHT);
            this.helm = models.bakeLayer(BossModels.HELM).getChild("helm");
            this.cape = models.bakeLayer(BossModels.CAPE).getChild("cape");
        }

        @Override
        void dress(PoseStack pose, MultiBufferSource buffers, int light, int overlay, T entity,
                   float limbSwingAmount, float age, boolean enraged) {
            // The vindicator model's root supplies "head" and "body"; its cape hangs 3.6 pixels
            // back, further than the King's 2.1.
            ModelPart root = getParentModel().root();
            pose.pushPose();
            root.getChild("head").translateAndRotate(pose);
            draw(helm, pose, buffers, light, overlay, "helm", true, enraged);
            pose.popPose();
            cape(cape, root.getChild("body"), 3.6F, pose, buffers, light, overlay,
                    "cape_dark", limbSwingAmount, age);
        }
    }
}
