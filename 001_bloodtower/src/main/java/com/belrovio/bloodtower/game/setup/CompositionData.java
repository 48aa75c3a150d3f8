/*
 * Keeps named lists of role ids per world and writes them to the world save. The shared instance
 * comes from get, and load and save turn the name-to-roles map into NBT and back. The put and
 * remove methods mark the data dirty so the next world save writes it out.
 */
package com.belrovio.bloodtower.game.setup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Saved custom composition presets, stored per world in a {@link SavedData}.
 * Capped to {@link #MAX_SAVED} entries; overwriting an existing name is always
 * allowed.
 */
public final class CompositionData extends SavedData {
    private static final String STORAGE_ID = "bloodtower_compositions";
    public static final int MAX_SAVED = 24;

    /** Insertion-ordered. */
    private final Map<String, List<String>> compositions = new LinkedHashMap<>();

    /**
     * Loads or creates the single instance under STORAGE_ID in the overworld's data storage, so
     * every dimension sees the same presets.
     */
    public static CompositionData get(MinecraftServer server) {
        return server.overworld().getDataStorage()
                .computeIfAbsent(new SavedData.Factory<>(CompositionData::new, CompositionData::load, null),
                        STORAGE_ID);
    }

    /**
     * Reads entries in list order, which rebuilds the insertion order. If a name appears twice,
     * the later roles win but the name keeps its first position.
     */
    private static CompositionData load(CompoundTag tag, HolderLookup.Provider registries) {
        CompositionData data = new CompositionData();
        ListTag saved = tag.getList("compositions", Tag.TAG_COMPOUND);
        for (int i = 0; i < saved.size(); i++) {
            CompoundTag entry = saved.getCompound(i);
            List<String> roles = new ArrayList<>();
            ListTag ids = entry.getList("roles", Tag.TAG_STRING);
            for (int r = 0; r < ids.size(); r++) roles.add(ids.getString(r));
            data.compositions.put(entry.getString("name"), roles);
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Writes in map order, so load reads the presets back in the same order.
        ListTag saved = new ListTag();
        for (Map.Entry<String, List<String>> entry : compositions.entrySet()) {
            CompoundTag one = new CompoundTag();
            one.putString("name", entry.getKey());
            ListTag ids = new ListTag();
            for (String id : entry.getValue()) ids.add(StringTag.valueOf(id));
            one.put("roles", ids);
            saved.add(one);
        }
        tag.put("compositions", saved);
        return tag;
    }

    public List<String> names() { return List.copyOf(compositions.keySet()); }

    public boolean has(String name) { return compositions.containsKey(name); }

    /** Saves a composition; returns false when at capacity and the name is new. */
    public boolean put(String name, List<String> roleIds) {
        // The cap applies only to new names. With 24 saved, a new 25th name returns false, but
        // replacing an existing name still succeeds.
        if (!compositions.containsKey(name) && compositions.size() >= MAX_SAVED) return false;
        // Stores an unmodifiable copy, so later changes to the caller's list have no effect.
        compositions.put(name, List.copyOf(roleIds));
        setDirty();
        return true;
    }

    /**
     * An unknown name gives an empty list instead of null.
     */
    public List<String> get(String name) { return compositions.getOrDefault(name, List.of()); }

    public boolean remove(String name) {
        if (compositions.remove(name) != null) {
            setDirty();
            return true;
        }
        return false;
    }
}
