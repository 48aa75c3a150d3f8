// Stand-in for Minecraft 1.21.1 (a level's saved-data store; "disk" is a static map for the JVM run): only the members the mods call.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    /** What a stopped server wrote, by name; a new server's storage reads from it. */
    public static final Map<String, CompoundTag> PERSISTED = new HashMap<>();

    private final Map<String, SavedData> cache = new HashMap<>();
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(HolderLookup.Provider registries) {
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        return (T) cache.computeIfAbsent(name, n -> {
            CompoundTag saved = PERSISTED.get(n);
            return saved != null ? factory.deserializer().apply(saved, registries) : factory.constructor().get();
        });
    }

    /** Internal: writes every loaded saved data (server stop). */
    public void save() {
        cache.forEach((name, data) -> PERSISTED.put(name, data.save(new CompoundTag(), registries)));
    }
}
