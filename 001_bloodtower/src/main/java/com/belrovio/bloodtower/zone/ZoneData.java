package com.belrovio.bloodtower.zone;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Persistent memory of where everything lives: the lobby, the town square ring, the Storyteller's
 * booth and the trial seats. Stored with the overworld's saved data.
 */
public final class ZoneData extends SavedData {

    private static final String STORAGE_ID = "bloodtower_zones";

    @Nullable public BlockPos lobby;
    @Nullable public BlockPos townSquareCenter;
    public double townSquareRadius = 8.0;
    /** Configured night houses, picked by seat index (wrapping around the list). */
    public final List<BlockPos> nightSpots = new ArrayList<>();

    /** The Storyteller's booth. */
    @Nullable public BlockPos stBooth;
    /** Where the accused is seated during the trial. */
    @Nullable public BlockPos nomineeSeat;
    public float nomineeYaw;
    /** Where the accuser is seated during the trial. */
    @Nullable public BlockPos nominatorSeat;
    public float nominatorYaw;
    /** How far the Demon may prowl (0 = derive from town square). */
    public double conclaveRadius = 0;
    /** Dimension the zones live in. Null ⇒ the default home level. */
    @Nullable
    public net.minecraft.resources.ResourceLocation dimension;

    /** The level zones are hosted in, or the default level if not set or not found. */
    public net.minecraft.server.level.ServerLevel level(MinecraftServer server) {
        if (dimension == null) {
            return com.belrovio.bloodtower.BloodTowerHome.level(server);
        }
        for (net.minecraft.server.level.ServerLevel level : server.getAllLevels()) {
            if (level.dimension().location().equals(dimension)) {
                return level;
            }
        }
        // An unknown dimension falls back silently to the home level.
        return com.belrovio.bloodtower.BloodTowerHome.level(server);
    }

    public static ZoneData get(MinecraftServer server) {
        // Always kept in the overworld's storage, whatever dimension the zones are set to.
        return server.overworld().getDataStorage()
                .computeIfAbsent(new SavedData.Factory<>(ZoneData::new, ZoneData::load, null), STORAGE_ID);
    }

    private static ZoneData load(CompoundTag tag, HolderLookup.Provider registries) {
        ZoneData data = new ZoneData();
        NbtUtils.readBlockPos(tag, "lobby").ifPresent(p -> data.lobby = p);
        NbtUtils.readBlockPos(tag, "townSquareCenter").ifPresent(p -> data.townSquareCenter = p);
        // An absent radius keeps the field default rather than becoming 0.
        if (tag.contains("townSquareRadius")) {
            data.townSquareRadius = tag.getDouble("townSquareRadius");
        }
        if (tag.contains("conclaveRadius")) {
            data.conclaveRadius = tag.getDouble("conclaveRadius");
        }
        NbtUtils.readBlockPos(tag, "stBooth").ifPresent(p -> data.stBooth = p);
        NbtUtils.readBlockPos(tag, "nomineeSeat").ifPresent(p -> data.nomineeSeat = p);
        NbtUtils.readBlockPos(tag, "nominatorSeat").ifPresent(p -> data.nominatorSeat = p);
        // A missing yaw reads as 0.
        data.nomineeYaw = tag.getFloat("nomineeYaw");
        data.nominatorYaw = tag.getFloat("nominatorYaw");
        if (tag.contains("dimension")) {
            data.dimension = net.minecraft.resources.ResourceLocation.parse(tag.getString("dimension"));
        }
        // These are read as int arrays because writeBlockPos in save produces them. Entries that
        // are not three ints are dropped.
        ListTag spots = tag.getList("nightSpots", net.minecraft.nbt.Tag.TAG_INT_ARRAY);
        for (int i = 0; i < spots.size(); i++) {
            int[] xyz = spots.getIntArray(i);
            if (xyz.length == 3) {
                data.nightSpots.add(new BlockPos(xyz[0], xyz[1], xyz[2]));
            }
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Unset positions are left out, so load leaves them null.
        if (lobby != null) tag.put("lobby", NbtUtils.writeBlockPos(lobby));
        if (townSquareCenter != null) tag.put("townSquareCenter", NbtUtils.writeBlockPos(townSquareCenter));
        tag.putDouble("townSquareRadius", townSquareRadius);
        tag.putDouble("conclaveRadius", conclaveRadius);
        if (stBooth != null) tag.put("stBooth", NbtUtils.writeBlockPos(stBooth));
        if (nomineeSeat != null) tag.put("nomineeSeat", NbtUtils.writeBlockPos(nomineeSeat));
        if (nominatorSeat != null) tag.put("nominatorSeat", NbtUtils.writeBlockPos(nominatorSeat));
        tag.putFloat("nomineeYaw", nomineeYaw);
        tag.putFloat("nominatorYaw", nominatorYaw);
        if (dimension != null) tag.putString("dimension", dimension.toString());
        ListTag spots = new ListTag();
        for (BlockPos pos : nightSpots) {
            spots.add(NbtUtils.writeBlockPos(pos));
        }
        tag.put("nightSpots", spots);
        return tag;
    }

    /** Where seat {@code index} stands (of {@code total}), arranged in a ring around the centre. */
    @Nullable
    public Vec3 seatPosition(int index, int total) {
        if (townSquareCenter == null || total <= 0) {
            return null;
        }
        // Start due north of the centre and go clockwise.
        double angle = -Math.PI / 2 + (2 * Math.PI * index) / total;
        double x = townSquareCenter.getX() + 0.5 + Math.cos(angle) * townSquareRadius;
        double z = townSquareCenter.getZ() + 0.5 + Math.sin(angle) * townSquareRadius;
        return new Vec3(x, townSquareCenter.getY(), z);
    }

    /** Facing direction for a seat, so everyone is looking at the centre. */
    public float seatYaw(int index, int total) {
        double angle = -Math.PI / 2 + (2 * Math.PI * index) / total;
        // Index 0 sits north and gets yaw 0, facing south toward the centre. Results run from 0 up
        // to, but not including, 360. Expects total > 0.
        return (float) (Math.toDegrees(angle) + 90.0);
    }

    /** A configured house for a night spot, if one is set. */
    @Nullable
    public Vec3 nightSpot(int seatIndex) {
        if (nightSpots.isEmpty()) {
            return null;
        }
        // Wraps by seat: with 3 spots, seat 4 gets spot 1. A negative seatIndex gives a negative
        // remainder and an out-of-range index.
        BlockPos pos = nightSpots.get(seatIndex % nightSpots.size());
        return new Vec3(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
    }

    public boolean hasHouses(int players) {
        return nightSpots.size() >= players;
    }

    /**
     * Where a player spends the night: a configured house when there is one for everyone, otherwise
     * a spot on a wide ring around the town square, placed on top of the ground.
     */
    @Nullable
    public Vec3 houseSpot(MinecraftServer server, int seatIndex, int total) {
        // Houses are used only when there is one per player, so a game never mixes houses and ring
        // spots.
        if (hasHouses(total)) {
            Vec3 configured = nightSpot(seatIndex);
            // With an empty list and total 0, hasHouses is still true, but nightSpot gives null
            // and control falls through.
            if (configured != null) {
                return configured;
            }
        }
        if (townSquareCenter == null || total <= 0) {
            return null;
        }
        // Fallback ring: three times the square's radius, but at least 20 blocks out.
        double ring = Math.max(townSquareRadius * 3.0, 20.0);
        double angle = -Math.PI / 2 + (2 * Math.PI * seatIndex) / total;
        // Fallback example: radius 8 gives a ring of 24; radius 5 gives 15, so the 20-block floor
        // applies.
        int x = (int) Math.round(townSquareCenter.getX() + Math.cos(angle) * ring);
        int z = (int) Math.round(townSquareCenter.getZ() + Math.sin(angle) * ring);
        net.minecraft.server.level.ServerLevel level = level(server);
        // Only X and Z matter to the heightmap lookup, so the 0 Y is never used. The column is
        // probed in the zone level, not the overworld.
        BlockPos ground = level.getHeightmapPos(
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, 0, z));
        return new Vec3(x + 0.5, ground.getY(), z + 0.5);
    }

    /** How far the Demon may roam: the conclave radius, or a multiple of the town square radius. */
    public double prowlRadius() {
        if (conclaveRadius > 0) {
            return conclaveRadius;
        }
        // Radius 8 gives 48, raised to the 64 floor; radius 12 gives 72.
        return Math.max(townSquareRadius * 6.0, 64.0);
    }
}
