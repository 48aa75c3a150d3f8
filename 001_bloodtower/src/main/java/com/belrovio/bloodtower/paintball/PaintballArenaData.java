package com.belrovio.bloodtower.paintball;

import com.belrovio.bloodtower.BloodTowerHome;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Persistent paintball arena configuration: the center block + radius, and which DIMENSION it sits
 * in. Saved on the overworld but can target any level —
 * {@link #level} resolves it, falling back to the home level if the dimension isn't loaded.
 */
public final class PaintballArenaData extends SavedData {

    /**
     * This is the key under the overworld's saved-data storage; renaming it loses any previously
     * saved arena.
     */
    private static final String STORAGE_ID = "bloodtower_paintball_arena";

    public @Nullable BlockPos center;
    public double radius = 40.0;
    /** Dimension id; null = the home level. */
    public @Nullable ResourceLocation dimension;

    public static PaintballArenaData get(MinecraftServer server) {
        // The data is always stored on the overworld, even when the arena targets another
        // dimension.
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(PaintballArenaData::new, PaintballArenaData::load, null),
                STORAGE_ID);
    }

    private static PaintballArenaData load(CompoundTag tag, HolderLookup.Provider registries) {
        PaintballArenaData data = new PaintballArenaData();
        NbtUtils.readBlockPos(tag, "center").ifPresent(p -> data.center = p);
        // Missing keys keep the field defaults: center stays null and radius stays 40.
        if (tag.contains("radius")) data.radius = tag.getDouble("radius");
        // ResourceLocation.parse throws on a malformed id.
        if (tag.contains("dimension")) data.dimension = ResourceLocation.parse(tag.getString("dimension"));
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Null center or dimension is simply omitted, so load leaves the field null.
        if (center != null) tag.put("center", NbtUtils.writeBlockPos(center));
        tag.putDouble("radius", radius);
        if (dimension != null) tag.putString("dimension", dimension.toString());
        return tag;
    }

    /** The level the arena is in — its dimension if set+loaded, else the home level. */
    public ServerLevel level(MinecraftServer server) {
        if (dimension == null) return BloodTowerHome.level(server);
        // If no loaded level matches the saved dimension, the home level is used without any
        // notice.
        for (ServerLevel lvl : server.getAllLevels()) {
            if (lvl.dimension().location().equals(dimension)) return lvl;
        }
        return BloodTowerHome.level(server);
    }

    /**
     * Only a center counts as configured; a dimension alone does not.
     */
    public boolean isConfigured() {
        return center != null;
    }

    /** Center point (falls back to the level's spawn if unset). */
    public Vec3 centerVec(MinecraftServer server) {
        // The +0.5 puts the point in the middle of the block column. Y is left at the block's
        // base.
        if (center != null) return new Vec3(center.getX() + 0.5, center.getY(), center.getZ() + 0.5);
        BlockPos s = level(server).getSharedSpawnPos();
        return new Vec3(s.getX() + 0.5, s.getY(), s.getZ() + 0.5);
    }

    /** Spawn for {@code team}: opposite points on a ring around the center, on the ground. */
    public Vec3 spawnFor(MinecraftServer server, PaintballTeam team) {
        Vec3 c = centerVec(server);
        // cos(0)=1 moves toward +x and cos(π)=-1 toward -x; sin is about 0, so z stays at the
        // center.
        double angle = (team == PaintballTeam.RED) ? 0 : Math.PI; // red = east, blue = west
        // The ring is 80% of the radius with a floor of 12. Radius 40 gives 32, while radius 10
        // gives 12 because 8 is below the floor.
        double ring = Math.max(radius * 0.8, 12);
        double x = c.x + Math.cos(angle) * ring;
        double z = c.z + Math.sin(angle) * ring;
        ServerLevel level = level(server);
        // The heightmap gives the first free block above the surface, ignoring leaves; c.y does
        // not affect the result.
        int y = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                BlockPos.containing(x, c.y, z)).getY();
        return new Vec3(x, y, z);
    }
}
