/*
 * Builds the geometry for seven client-side boss model layers and registers it with NeoForge's
 * layer-definition event. Each public constant names a layer "coworld:boss_<name>" with layer name
 * "main". The register method pairs each constant with a private builder, passed as a method
 * reference so no mesh is built until the event's consumer asks for it. The texture helper maps a
 * short name onto a PNG path under textures/entity/boss, so a renderer can look up its texture the
 * same way. The class is a static holder with a private constructor.
 */
package com.belrovio.coworld.client.boss;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Model layer locations and layer definitions for the boss models.
 */
@EventBusSubscriber(modid = "coworld", value = Dist.CLIENT)
public final class BossModels {
    /**
     * Initialised through layer, so "crown" becomes coworld:boss_crown with layer name "main"; the
     * other six constants follow the same pattern.
     */
    public static final ModelLayerLocation CROWN = layer("crown");
    public static final ModelLayerLocation CAPE = layer("cape");
    public static final ModelLayerLocation HELM = layer("helm");
    public static final ModelLayerLocation QUEEN_HEAD = layer("queen_head");
    public static final ModelLayerLocation QUEEN_BODY = layer("queen_body");
    public static final ModelLayerLocation SKULL = layer("skull");
    public static final ModelLayerLocation MAGMA = layer("magma");

    private BossModels() {
    }

    /**
     * Every layer shares the "boss_" path prefix and the "main" layer name, so two constants
     * differ only by the name passed in here.
     */
    private static ModelLayerLocation layer(String name) {
        return new ModelLayerLocation(
                ResourceLocation.fromNamespaceAndPath("coworld", "boss_" + name), "main");
    }

    /** Texture location for the given boss model name. */
    public static ResourceLocation texture(String name) {
        // For example, texture("magma") yields coworld:textures/entity/boss/magma.png; the name is
        // used unchecked, with no case change or validation.
        return ResourceLocation.fromNamespaceAndPath("coworld", "textures/entity/boss/" + name + ".png");
    }

    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Each call binds one constant to exactly one builder, so adding a model needs a constant,
        // a builder and a line here.
        event.registerLayerDefinition(CROWN, BossModels::crown);
        event.registerLayerDefinition(CAPE, BossModels::cape);
        event.registerLayerDefinition(HELM, BossModels::helm);
        event.registerLayerDefinition(QUEEN_HEAD, BossModels::queenHead);
        event.registerLayerDefinition(QUEEN_BODY, BossModels::queenBody);
        event.registerLayerDefinition(SKULL, BossModels::skull);
        event.registerLayerDefinition(MAGMA, BossModels::magma);
    }

    /**
     * The side walls span only z -3.5 to 3.5, so they fit between the front and back walls and
     * close a 9 by 9 ring from y -9 to -7. Above it sit four 1x2x1 corner posts and four taller
     * 1x3x1 mid-side points reaching y -12. All posts reuse one texture patch, and all points
     * reuse another.
     */
    private static LayerDefinition crown() {
        MeshDefinition mesh = new MeshDefinition();
        mesh.getRoot().addOrReplaceChild("crown", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-4.5F, -9.0F, -4.5F, 9.0F, 2.0F, 1.0F)
                .texOffs(0, 3).addBox(-4.5F, -9.0F, 3.5F, 9.0F, 2.0F, 1.0F)
                .texOffs(0, 6).addBox(-4.5F, -9.0F, -3.5F, 1.0F, 2.0F, 7.0F)
                .texOffs(0, 15).addBox(3.5F, -9.0F, -3.5F, 1.0F, 2.0F, 7.0F)
                .texOffs(20, 0).addBox(-4.5F, -11.0F, -4.5F, 1.0F, 2.0F, 1.0F)
                .texOffs(20, 0).addBox(3.5F, -11.0F, -4.5F, 1.0F, 2.0F, 1.0F)
                .texOffs(20, 0).addBox(-4.5F, -11.0F, 3.5F, 1.0F, 2.0F, 1.0F)
                .texOffs(20, 0).addBox(3.5F, -11.0F, 3.5F, 1.0F, 2.0F, 1.0F)
                .texOffs(24, 0).addBox(-0.5F, -12.0F, -4.5F, 1.0F, 3.0F, 1.0F)
                .texOffs(24, 0).addBox(-0.5F, -12.0F, 3.5F, 1.0F, 3.0F, 1.0F)
                .texOffs(24, 0).addBox(-4.5F, -12.0F, -0.5F, 1.0F, 3.0F, 1.0F)
                .texOffs(24, 0).addBox(3.5F, -12.0F, -0.5F, 1.0F, 3.0F, 1.0F),
                PartPose.ZERO);
        return LayerDefinition.create(mesh, 64, 32);
    }

    /**
     * One 10x16x1 slab spans x -5 to 5 and hangs from y 0 down to 16 below its pivot.
     */
    private static LayerDefinition cape() {
        MeshDefinition mesh = new MeshDefinition();
        mesh.getRoot().addOrReplaceChild("cape", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-5.0F, 0.0F, 0.0F, 10.0F, 16.0F, 1.0F),
                PartPose.ZERO);
        return LayerDefinition.create(mesh, 64, 32);
    }

    /**
     * A 9x6x9 shell from y -10.5 to -4.5 is topped by a 2x2x10 ridge along z. A knob and a spike
     * sit on each side. The left pair mirrors the right pair's texture patches at (40,0) and
     * (48,0), and its boxes sit at the matching negative x: right knob x 4.5 to 6.5, left -6.5 to
     * -4.5.
     */
    private static LayerDefinition helm() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("helm", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-4.5F, -10.5F, -4.5F, 9.0F, 6.0F, 9.0F)
                .texOffs(0, 15).addBox(-1.0F, -12.0F, -5.0F, 2.0F, 2.0F, 10.0F)
                .texOffs(40, 0).addBox(4.5F, -9.0F, -1.0F, 2.0F, 2.0F, 2.0F)
                .texOffs(48, 0).addBox(5.5F, -12.0F, -0.5F, 1.0F, 3.0F, 1.0F)
                .texOffs(40, 0).mirror().addBox(-6.5F, -9.0F, -1.0F, 2.0F, 2.0F, 2.0F)
                .texOffs(48, 0).mirror().addBox(-6.5F, -12.0F, -0.5F, 1.0F, 3.0F, 1.0F),
                PartPose.ZERO);
        return LayerDefinition.create(mesh, 64, 32);
    }

    /**
     * The 8x8x8 cube runs from z -8 to 0, so the head projects forward of its pivot, and a 0.1
     * deformation enlarges it slightly on every side. Two small horns, a taller centre point and a
     * 6x1x1 strip sit at its front.
     */
    private static LayerDefinition queenHead() {
        MeshDefinition mesh = new MeshDefinition();
        mesh.getRoot().addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-4.0F, -4.0F, -8.0F, 8.0F, 8.0F, 8.0F, new CubeDeformation(0.1f))
                .texOffs(32, 0).addBox(-3.0F, -6.0F, -7.0F, 1.0F, 2.0F, 1.0F)
                .texOffs(32, 0).addBox(2.0F, -6.0F, -7.0F, 1.0F, 2.0F, 1.0F)
                .texOffs(36, 0).addBox(-0.5F, -7.5F, -7.0F, 1.0F, 3.0F, 1.0F)
                .texOffs(40, 0).addBox(-3.0F, -4.6F, -7.5F, 6.0F, 1.0F, 1.0F),
                PartPose.ZERO);
        return LayerDefinition.create(mesh, 64, 64);
    }

    /**
     * The 10x8x12 body is also inflated by 0.1. A centre row of spines, 3, 4, 3 and 2 units tall
     * at z -4, -1, 2 and 4.5, sits along the top, with four 1x2x1 pegs at x -3 and 3.
     */
    private static LayerDefinition queenBody() {
        MeshDefinition mesh = new MeshDefinition();
        mesh.getRoot().addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(0, 20).addBox(-5.0F, -4.0F, -6.0F, 10.0F, 8.0F, 12.0F, new CubeDeformation(0.1f))
                .texOffs(0, 0).addBox(-0.5F, -7.0F, -4.0F, 1.0F, 3.0F, 1.0F)
                .texOffs(0, 0).addBox(-0.5F, -8.0F, -1.0F, 1.0F, 4.0F, 1.0F)
                .texOffs(0, 0).addBox(-0.5F, -7.0F, 2.0F, 1.0F, 3.0F, 1.0F)
                .texOffs(0, 0).addBox(-0.5F, -6.0F, 4.5F, 1.0F, 2.0F, 1.0F)
                .texOffs(4, 0).addBox(-3.5F, -6.0F, -3.0F, 1.0F, 2.0F, 1.0F)
                .texOffs(4, 0).addBox(2.5F, -6.0F, -3.0F, 1.0F, 2.0F, 1.0F)
                .texOffs(4, 0).addBox(-3.5F, -6.0F, 1.5F, 1.0F, 2.0F, 1.0F)
                .texOffs(4, 0).addBox(2.5F, -6.0F, 1.5F, 1.0F, 2.0F, 1.0F),
                PartPose.ZERO);
        return LayerDefinition.create(mesh, 64, 64);
    }

    /**
     * A 4x4x4 cube centred on the pivot sits above a 3x1x3 jaw at y 2 to 3; the jaw runs from z -2
     * to 1, flush with the cube's front.
     */
    private static LayerDefinition skull() {
        MeshDefinition mesh = new MeshDefinition();
        mesh.getRoot().addOrReplaceChild("skull", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-2.0F, -2.0F, -2.0F, 4.0F, 4.0F, 4.0F)
                .texOffs(0, 8).addBox(-1.5F, 2.0F, -2.0F, 3.0F, 1.0F, 3.0F),
                PartPose.ZERO);
        return LayerDefinition.create(mesh, 32, 32);
    }

    /**
     * A 3x3x3 rock is centred on the pivot. A separate part holds four 1x2x1 corner spikes at y 14
     * to 16 and a taller 1x3x1 centre spike from y 13, so the spikes sit well below the rock
     * rather than touching it.
     */
    private static LayerDefinition magma() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("rock", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-1.5F, -1.5F, -1.5F, 3.0F, 3.0F, 3.0F),
                PartPose.ZERO);
        root.addOrReplaceChild("spikes", CubeListBuilder.create()
                .texOffs(0, 8).addBox(-3.5F, 14.0F, -3.5F, 1.0F, 2.0F, 1.0F)
                .texOffs(0, 8).addBox(2.5F, 14.0F, -3.5F, 1.0F, 2.0F, 1.0F)
                .texOffs(0, 8).addBox(-3.5F, 14.0F, 2.5F, 1.0F, 2.0F, 1.0F)
                .texOffs(0, 8).addBox(2.5F, 14.0F, 2.5F, 1.0F, 2.0F, 1.0F)
                .texOffs(8, 8).addBox(-0.5F, 13.0F, -0.5F, 1.0F, 3.0F, 1.0F),
                PartPose.ZERO);
        return LayerDefinition.create(mesh, 32, 32);
    }
}
