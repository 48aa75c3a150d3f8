// Stand-in for Minecraft 1.21.1 (reads a value from a buffer): only the members the mods call.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buffer);
}
