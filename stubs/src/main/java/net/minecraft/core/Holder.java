// Stand-in for Minecraft 1.21.1 (a registry entry reference): only the members the mods call.
package net.minecraft.core;

public interface Holder<T> {
    T value();

    static <T> Holder<T> direct(T value) { return () -> value; }
}
