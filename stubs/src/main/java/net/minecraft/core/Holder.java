// Stand-in for Minecraft 1.21.1 (a registry entry reference): only the members the mods call.
package net.minecraft.core;

public interface Holder<T> {
    T value();

    static <T> Holder<T> direct(T value) { return new Reference<>(value); }

    class Reference<T> implements Holder<T> {
        private final T value;

        public Reference(T value) { this.value = value; }

        @Override
        public T value() { return value; }
    }
}
