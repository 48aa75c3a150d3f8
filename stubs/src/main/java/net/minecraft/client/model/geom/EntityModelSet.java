// Stand-in for Minecraft 1.21.1 (the baked model layers): only the members the mods call.
package net.minecraft.client.model.geom;

import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.client.model.geom.builders.LayerDefinition;

public class EntityModelSet {
    private final Map<ModelLayerLocation, Supplier<LayerDefinition>> definitions;

    /** Internal: the layer definitions registered by the mods. */
    public EntityModelSet(Map<ModelLayerLocation, Supplier<LayerDefinition>> definitions) {
        this.definitions = definitions;
    }

    public ModelPart bakeLayer(ModelLayerLocation layer) {
        Supplier<LayerDefinition> definition = definitions.get(layer);
        if (definition == null) throw new IllegalArgumentException("No model for layer " + layer);
        return definition.get().bakeRoot();
    }
}
