// Stand-in for Minecraft 1.21.1 (the boxes of a model part): only the members the mods call.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.geom.ModelPart;

public class CubeListBuilder {
    private final List<ModelPart.Cube> cubes = new ArrayList<>();

    public static CubeListBuilder create() {
        return new CubeListBuilder();
    }

    /** Texture offsets only place the box's skin; the stand-in draws no textures. */
    public CubeListBuilder texOffs(int u, int v) {
        return this;
    }

    /** Mirroring flips the box's skin only; the stand-in draws no textures. */
    public CubeListBuilder mirror() {
        return this;
    }

    public CubeListBuilder addBox(float x, float y, float z, float w, float h, float d) {
        return addBox(x, y, z, w, h, d, new CubeDeformation(0F));
    }

    public CubeListBuilder addBox(float x, float y, float z, float w, float h, float d, CubeDeformation grow) {
        float g = grow.grow();
        cubes.add(new ModelPart.Cube(x - g, y - g, z - g, x + w + g, y + h + g, z + d + g));
        return this;
    }

    List<ModelPart.Cube> cubes() {
        return cubes;
    }
}
