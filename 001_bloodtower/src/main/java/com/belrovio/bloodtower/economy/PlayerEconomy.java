/*
 * Keeps each player's point balance and the number of times they were noted as seeker, stored in
 * the overworld's saved-data storage so the values survive restarts. get loads or creates the
 * single stored instance, every mutator calls setDirty so the change is written on the next save,
 * and save and load round-trip both maps through one "players" list.
 */
package com.belrovio.bloodtower.economy;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/** Persistent point balances and seeker counts per player. */
public final class PlayerEconomy extends SavedData {
    private static final String STORAGE_ID = "bloodtower_hunt";

    private final Map<UUID, Integer> points = new HashMap<>();
    private final Map<UUID, Integer> seekerCount = new HashMap<>();

    public static PlayerEconomy get(MinecraftServer server) {
        // computeIfAbsent returns the cached instance, reads it through load if data exists under
        // STORAGE_ID, or otherwise builds an empty one with the constructor.
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(PlayerEconomy::new, PlayerEconomy::load, null), STORAGE_ID);
    }

    private static PlayerEconomy load(CompoundTag tag, HolderLookup.Provider registries) {
        PlayerEconomy data = new PlayerEconomy();
        var list = tag.getList("players", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            // A row whose id does not parse as a UUID is skipped, so one bad row does not stop the
            // remaining rows from loading.
            try {
                UUID id = UUID.fromString(entry.getString("id"));
                data.points.put(id, entry.getInt("points"));
                data.seekerCount.put(id, entry.getInt("seeker"));
            } catch (IllegalArgumentException ignored) {
            }
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        var list = new ListTag();
        for (var entry : points.entrySet()) {
            CompoundTag row = new CompoundTag();
            row.putString("id", entry.getKey().toString());
            row.putInt("points", entry.getValue());
            row.putInt("seeker", seekerCount.getOrDefault(entry.getKey(), 0));
            list.add(row);
        }
        tag.put("players", list);
        return tag;
    }

    public int points(UUID id) {
        return points.getOrDefault(id, 0);
    }

    public void add(UUID id, int amount) {
        points.merge(id, amount, Integer::sum);
        setDirty();
    }

    public boolean spend(UUID id, int amount) {
        int current = points(id);
        // A spend larger than the balance, such as 30 from 20, returns false and leaves the 20
        // untouched, with nothing marked dirty.
        if (current < amount) {
            return false;
        }
        points.put(id, current - amount);
        setDirty();
        return true;
    }

    public void set(UUID id, int amount) {
        // Negative amounts are clamped, so set(id, -5) stores 0.
        points.put(id, Math.max(0, amount));
        setDirty();
    }

    public int seekerCount(UUID id) {
        return seekerCount.getOrDefault(id, 0);
    }

    public void notedAsSeeker(UUID id) {
        // save writes one row per points entry, so the player gets one (0 points) if he has none.
        points.putIfAbsent(id, 0);
        seekerCount.merge(id, 1, Integer::sum);
        setDirty();
    }
}
