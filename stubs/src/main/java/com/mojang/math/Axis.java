// Stand-in for Mojang's math (rotations about the axes): only the members the mods call.
package com.mojang.math;

import org.joml.Quaternionf;

@FunctionalInterface
public interface Axis {
    Axis XP = rad -> new Quaternionf().rotationX(rad);
    Axis YP = rad -> new Quaternionf().rotationY(rad);

    Quaternionf rotation(float radians);
}
