// Stand-in for Mojang's blaze3d (where model vertices go): only the members the mods call.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    /** Internal: one vertex, already in camera space. */
    void addVertex(float x, float y, float z);
}
