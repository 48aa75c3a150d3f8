// Stand-in for Minecraft 1.21.1 (a registry of named values): only the members the mods call.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.IdentityHashMap;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    /** Internal (used by DeferredRegister and the vanilla tables): a name taken twice fails. */
    public <V extends T> V register(ResourceLocation id, V value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id);
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    public T get(ResourceLocation id) { return byId.get(id); }

    public ResourceLocation getKey(T value) { return byValue.get(value); }

    public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }
}
