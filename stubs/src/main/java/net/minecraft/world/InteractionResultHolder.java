// Stand-in for Minecraft 1.21.1 (a use outcome with its item): only the members the mods call.
package net.minecraft.world;

/** The host ignores the outcome of a use, so none is kept. */
public class InteractionResultHolder<T> {
    public static <T> InteractionResultHolder<T> success(T object) { return new InteractionResultHolder<>(); }

    public static <T> InteractionResultHolder<T> consume(T object) { return new InteractionResultHolder<>(); }

    public static <T> InteractionResultHolder<T> pass(T object) { return new InteractionResultHolder<>(); }

    public static <T> InteractionResultHolder<T> fail(T object) { return new InteractionResultHolder<>(); }
}
