// Stand-in for NeoForge (entries registered later, when the host fires registration): only the members
// the mods call, plus registerAll() that standin.Host calls once every mod is constructed.
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.IEventBus;

/**
 * Entries bind only when registerAll runs. Unlike NeoForge, which listens for registration on the
 * given bus, register(IEventBus) ignores the bus and only queues this register. registerAll fills
 * only the block, item and creative-tab registries, so a register for any other registry never
 * binds its holders.
 */
public class DeferredRegister<T> {
    /** Registers put on a mod bus, waiting for registration. */
    private static final List<DeferredRegister<?>> ON_BUS = new ArrayList<>();

    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String namespace;
    private final List<DeferredHolder<T, ? extends T>> entries = new ArrayList<>();
    private boolean registered;

    protected DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        this.registryKey = registryKey;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(Registry<T> registry, String namespace) {
        return new DeferredRegister<>(registry.key(), namespace);
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> key, String namespace) {
        return new DeferredRegister<>(key, namespace);
    }

    public static Blocks createBlocks(String namespace) {
        return new Blocks(namespace);
    }

    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> supplier) {
        if (registered) throw new IllegalStateException("Cannot register new entries after registration: " + name);
        DeferredHolder<T, I> holder = new DeferredHolder<>(ResourceLocation.fromNamespaceAndPath(namespace, name), supplier);
        entries.add(holder);
        return holder;
    }

    public void register(IEventBus bus) {
        if (ON_BUS.contains(this)) throw new IllegalStateException("Already registered to an event bus");
        ON_BUS.add(this);
    }

    public Collection<DeferredHolder<T, ? extends T>> getEntries() {
        return Collections.unmodifiableList(entries);
    }

    /** Internal (standin.Host): fills the registries in the game's order, blocks, then items, then tabs. */
    public static void registerAll() {
        for (Registry<?> registry : List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM, BuiltInRegistries.CREATIVE_MODE_TAB)) {
            for (DeferredRegister<?> deferred : ON_BUS) {
                if (!deferred.registered && deferred.registryKey.equals(registry.key())) deferred.fill(registry);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void fill(Registry<?> registry) {
        registered = true;
        for (DeferredHolder<T, ? extends T> holder : entries) bind((Registry<T>) registry, holder);
    }

    private static <T, I extends T> void bind(Registry<T> registry, DeferredHolder<T, I> holder) {
        holder.bind(registry.register(holder.id, holder.factory.get()));
    }

    /** The block register of a mod. */
    public static class Blocks extends DeferredRegister<Block> {
        protected Blocks(String namespace) {
            super(BuiltInRegistries.BLOCK.key(), namespace);
        }
    }
}
