// Stand-in for Minecraft 1.21.1 (vertex buffers by render type): only the members the mods call.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);
}
