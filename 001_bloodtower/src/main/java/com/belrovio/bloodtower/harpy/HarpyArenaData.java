package com.belrovio.bloodtower.harpy;

import com.belrovio.bloodtower.BloodTowerHome;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The Harpy Arena's configuration, kept in the overworld's data storage:
 * lobby, arena and deep-zone centers with their radii, doors, blocked doors,
 * task points and kill zones.
 */
public final class HarpyArenaData extends SavedData {
    /**
     * The storage key; renaming it makes existing worlds load an empty arena.
     */
    private static final String STORAGE_ID = "bloodtower_harpy_arena";

    @Nullable public BlockPos lobby;
    @Nullable public BlockPos center;
    /** boundary radius around {@link #center} — beyond it a position is out of bounds */
    public double radius = 60;
    @Nullable public BlockPos deepCenter;
    /** radius of the deep zone around {@link #deepCenter} */
    public double deepRadius = 20;
    /** door blocks, registered with {@code /harpy arena adddoor} on the block looked at */
    public final List<BlockPos> doors = new ArrayList<>();
    /** blocked doors, registered with {@code /harpy arena addblocked} on the block looked at */
    public final List<BlockPos> blockedDoors = new ArrayList<>();
    /**
     * task points by position; the value is the {@link HarpyTask} id. Registered
     * with {@code /harpy arena addtask <type>} looking at the block. Unknown
     * type = no task.
     */
    public final Map<BlockPos, String> taskPoints = new LinkedHashMap<>();
    /** kill zone centers; {@link #killZoneRadius} applies to all of them */
    public final List<BlockPos> killZones = new ArrayList<>();
    public double killZoneRadius = 3;

    /** The level the arena was configured in. */
    @Nullable public ResourceLocation dimension;

    /**
     * Always kept in the overworld's storage, whatever dimension the arena is in. The first call
     * creates an empty, unconfigured instance.
     */
    public static HarpyArenaData get(MinecraftServer server) {
        return server.overworld().getDataStorage()
                .computeIfAbsent(new Factory<>(HarpyArenaData::new, HarpyArenaData::load, null),
                        STORAGE_ID);
    }

    /**
     * Absent keys leave the field defaults (radius 60, deep radius 20, kill-zone radius 3), so a
     * partial tag still loads.
     */
    private static HarpyArenaData load(CompoundTag tag, HolderLookup.Provider registries) {
        HarpyArenaData d = new HarpyArenaData();
        NbtUtils.readBlockPos(tag, "lobby").ifPresent(p -> d.lobby = p);
        NbtUtils.readBlockPos(tag, "center").ifPresent(p -> d.center = p);
        NbtUtils.readBlockPos(tag, "deepCenter").ifPresent(p -> d.deepCenter = p);
        if (tag.contains("radius")) d.radius = tag.getDouble("radius");
        if (tag.contains("deepRadius")) d.deepRadius = tag.getDouble("deepRadius");
        if (tag.contains("dimension"))
            d.dimension = ResourceLocation.parse(tag.getString("dimension"));
        readList(tag, "doors", d.doors);
        readList(tag, "blockedDoors", d.blockedDoors);
        ListTag tasks = tag.getList("taskPoints", Tag.TAG_COMPOUND);
        for (int i = 0; i < tasks.size(); i++) {
            CompoundTag t = tasks.getCompound(i);
            // Entries without a readable pos are dropped. The type string is kept even if no task
            // has that id anymore.
            NbtUtils.readBlockPos(t, "pos").ifPresent(p -> d.taskPoints.put(p, t.getString("type")));
        }
        readList(tag, "killZones", d.killZones);
        if (tag.contains("killZoneRadius")) d.killZoneRadius = tag.getDouble("killZoneRadius");
        return d;
    }

    /**
     * Reads the int-array form that writeList produces through NbtUtils.writeBlockPos. An array
     * whose length isn't 3 is skipped.
     */
    private static void readList(CompoundTag tag, String key, List<BlockPos> into) {
        ListTag list = tag.getList(key, Tag.TAG_INT_ARRAY);
        for (int i = 0; i < list.size(); i++) {
            int[] xyz = list.getIntArray(i);
            if (xyz.length == 3) into.add(new BlockPos(xyz[0], xyz[1], xyz[2]));
        }
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        if (lobby != null) tag.put("lobby", NbtUtils.writeBlockPos(lobby));
        if (center != null) tag.put("center", NbtUtils.writeBlockPos(center));
        if (deepCenter != null) tag.put("deepCenter", NbtUtils.writeBlockPos(deepCenter));
        tag.putDouble("radius", radius);
        tag.putDouble("deepRadius", deepRadius);
        if (dimension != null) tag.putString("dimension", dimension.toString());
        writeList(tag, "doors", doors);
        writeList(tag, "blockedDoors", blockedDoors);

        ListTag tasks = new ListTag();
        // LinkedHashMap order survives the save/load round trip, and taskAt returns the first
        // matching point in that order.
        taskPoints.forEach((pos, type) -> {
            CompoundTag t = new CompoundTag();
            t.put("pos", NbtUtils.writeBlockPos(pos));
            t.putString("type", type);
            tasks.add(t);
        });
        tag.put("taskPoints", tasks);
        writeList(tag, "killZones", killZones);
        tag.putDouble("killZoneRadius", killZoneRadius);
        return tag;
    }

    private static void writeList(CompoundTag tag, String key, List<BlockPos> from) {
        ListTag list = new ListTag();
        for (BlockPos p : from) list.add(NbtUtils.writeBlockPos(p));
        tag.put(key, list);
    }

    /**
     * An unset or unloaded dimension falls back to the home level.
     */
    public ServerLevel level(MinecraftServer server) {
        if (dimension == null) return BloodTowerHome.level(server);
        for (ServerLevel candidate : server.getAllLevels())
            if (candidate.dimension().location().equals(dimension)) return candidate;
        return BloodTowerHome.level(server); // dimension not loaded — fall back to home
    }

    public boolean isConfigured() {
        return center != null;
    }

    /** Matches the block itself or the one directly above or below it. */
    public boolean isDoor(BlockPos pos) {
        // A block directly above or below a stored door counts as that door, so addDoor refuses
        // vertical neighbours of an existing one.
        return doors.contains(pos) || doors.contains(pos.above()) || doors.contains(pos.below());
    }

    /** The matching stored coordinate — the canonical key when removing. */
    @Nullable
    public BlockPos canonicalDoor(BlockPos pos) {
        // An exact match wins over the block above, which wins over the one below.
        if (doors.contains(pos)) return pos;
        if (doors.contains(pos.above())) return pos.above();
        if (doors.contains(pos.below())) return pos.below();
        return null;
    }

    public boolean addDoor(BlockPos pos) {
        if (isDoor(pos)) return false;
        doors.add(pos);
        setDirty();
        return true;
    }

    public boolean removeDoor(BlockPos pos) {
        // The given position may be a neighbour, and removal needs the coordinate actually stored.
        BlockPos canonical = canonicalDoor(pos);
        if (canonical == null || !doors.remove(canonical)) return false;
        setDirty();
        return true;
    }

    /** Same matching as {@link #isDoor}, for blocked doors. */
    public boolean isBlockedDoor(BlockPos pos) {
        return blockedDoors.contains(pos) || blockedDoors.contains(pos.above())
                || blockedDoors.contains(pos.below());
    }

    /** Inside some kill zone (horizontal distance within the radius, height within radius + 2). */
    public boolean inKillZone(Vec3 pos) {
        // Distances are measured from block centres. With radius 3 the zone reaches 3 blocks
        // sideways and 5 up or down.
        double r2 = killZoneRadius * killZoneRadius;
        for (BlockPos k : killZones) {
            double dx = pos.x - (k.getX() + 0.5);
            double dy = pos.y - (k.getY() + 0.5);
            double dz = pos.z - (k.getZ() + 0.5);
            if (dx * dx + dz * dz <= r2 && Math.abs(dy) <= killZoneRadius + 2)
                return true;
        }
        return false;
    }

    /** The registered task point within reach (2.5 blocks horizontally, 3 vertically), or null. */
    @Nullable
    public BlockPos taskAt(Vec3 pos) {
        // 6.25 is 2.5 squared. Height is measured from the block's bottom face, not its centre.
        for (BlockPos p : taskPoints.keySet()) {
            double dx = pos.x - (p.getX() + 0.5);
            double dy = pos.y - p.getY();
            double dz = pos.z - (p.getZ() + 0.5);
            if (dx * dx + dz * dz <= 6.25 && Math.abs(dy) <= 3)
                return p;
        }
        return null;
    }

    /** The task kind of a point, or null — a registered type that no longer exists is no task. */
    public HarpyTask taskKind(BlockPos pos) {
        String id = taskPoints.get(pos);
        return id == null ? null : HarpyTask.byId(id);
    }

    /**
     * The deep zone is an unbounded vertical cylinder; false while deepCenter is unset.
     */
    public boolean inDeep(Vec3 pos) {
        if (deepCenter == null) return false;
        double dx = pos.x - (deepCenter.getX() + 0.5);
        double dz = pos.z - (deepCenter.getZ() + 0.5);
        return dx * dx + dz * dz <= deepRadius * deepRadius;
    }

    /** Beyond the arena radius around the center; false when no center is set. */
    public boolean outOfBounds(Vec3 pos) {
        if (center == null) return false;
        double dx = pos.x - (center.getX() + 0.5);
        double dz = pos.z - (center.getZ() + 0.5);
        // Strictly greater, so a position exactly on the radius is still inside.
        return dx * dx + dz * dz > radius * radius;
    }

    public Vec3 centerVec() {
        // Vec3.ZERO when unset. Here y stays at the block's bottom while x and z are centred.
        return center == null ? Vec3.ZERO : new Vec3(center.getX() + 0.5, center.getY(), center.getZ() + 0.5);
    }
}
