package com.belrovio.bloodtower.hunt;

import com.belrovio.bloodtower.BloodTowerHome;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Server-wide hunt arena configuration: the playing-field centre,
 * starting radius and dimension. Saved to the overworld's data storage so it
 * survives restarts.
 */
public final class ArenaData extends SavedData {

    private static final String STORAGE_ID = "bloodtower_arena";

    /** Null when no centre has been set (arena centred on world spawn). */
    public @Nullable BlockPos center;
    public double radius = 50.0;
    public @Nullable ResourceLocation dimension;   // null → home level

    /**
     * One instance per server, always kept in the overworld's data storage even when the arena
     * dimension is another level; created with defaults when absent.
     */
    public static ArenaData get(MinecraftServer server) {
        return server.overworld().getDataStorage()
                .computeIfAbsent(new Factory<>(ArenaData::new, ArenaData::load, null), STORAGE_ID);
    }

    /**
     * Missing keys keep the defaults: no centre, radius 50, home level.
     */
    private static ArenaData load(CompoundTag tag, HolderLookup.Provider registries) {
        ArenaData data = new ArenaData();
        NbtUtils.readBlockPos(tag, "center").ifPresent(p -> data.center = p);
        if (tag.contains("radius")) data.radius = tag.getDouble("radius");
        if (tag.contains("dimension")) data.dimension = ResourceLocation.parse(tag.getString("dimension"));
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Centre and dimension are written only when set, so a reload leaves them null as before.
        if (center != null) tag.put("center", NbtUtils.writeBlockPos(center));
        tag.putDouble("radius", radius);
        if (dimension != null) tag.putString("dimension", dimension.toString());
        return tag;
    }

    /** The level the arena lives in (home level when unset or missing). */
    public ServerLevel level(MinecraftServer server) {
        if (dimension == null) return BloodTowerHome.level(server);
        for (ServerLevel level : server.getAllLevels()) {
            if (level.dimension().location().equals(dimension)) return level;
        }
        // A dimension id that matches no loaded level falls back to the home level instead of
        // failing.
        return BloodTowerHome.level(server);
    }

    /** Centre as a Vec3 at block-centre; falls back to world spawn. */
    public Vec3 centerVec(MinecraftServer server) {
        // Adds 0.5 on x and z only, e.g. centre (10, 64, -3) gives (10.5, 64, -2.5); y stays at
        // the block's base.
        if (center != null) return new Vec3(center.getX() + 0.5, center.getY(), center.getZ() + 0.5);
        BlockPos spawn = level(server).getSharedSpawnPos();
        return new Vec3(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
    }

    /**
     * Only the centre counts; a changed radius or dimension alone does not make the arena
     * configured.
     */
    public boolean isConfigured() {
        return center != null;
    }
}
