// Stand-in for Minecraft 1.21.1 (a level: a flat world of blocks, its entities and clocks): only the members the mods call.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.PlayLevelSoundEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import standin.Host;

/**
 * A level whose blocks are a map of placed states over a flat world, with stone below GROUND and
 * air from it up. Block, fluid, chunk, height, ray and sound lookups are computed from that map,
 * not from loaded chunks as in Minecraft. tick is the host's own step: it advances game time,
 * ticks each live entity and then drops removed ones.
 */
public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    /** The flat world: stone below this height, air from it up, unless a block was placed. */
    public static final int GROUND = 64;
    private static final int MIN_Y = -64;
    private static final int MAX_Y = 320;

    public final List<Entity> entityList = new ArrayList<>();
    public final RandomSource random = RandomSource.create();
    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    /** The ground below GROUND; taking it here also registers the vanilla blocks as the level is made. */
    private final BlockState ground = Blocks.STONE.defaultBlockState();
    private final WorldBorder worldBorder = new WorldBorder();
    private final DamageSources damageSources = new DamageSources();
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    public ResourceKey<Level> dimension() { return dimension; }

    public boolean isClientSide() { return isClientSide; }

    public long getGameTime() { return gameTime; }

    public WorldBorder getWorldBorder() { return worldBorder; }

    public DamageSources damageSources() { return damageSources; }

    public abstract RegistryAccess registryAccess();

    /** Internal: one tick of the level's clocks and entities. */
    public void tick() {
        gameTime++;
        for (Entity e : new ArrayList<>(entityList)) {
            if (!e.isRemoved()) e.tick();
        }
        entityList.removeIf(Entity::isRemoved);
    }

    // ---- blocks ----

    public BlockState getBlockState(BlockPos pos) {
        BlockState placed = blocks.get(pos);
        if (placed != null) return placed;
        // Unplaced positions outside the build height give plain air here, where Minecraft gives
        // void air.
        return pos.getY() < GROUND && pos.getY() >= MIN_Y ? ground : Blocks.AIR.defaultBlockState();
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        if (!isInWorldBounds(pos)) return false;
        blocks.put(pos.immutable(), state);
        return true;
    }

    public FluidState getFluidState(BlockPos pos) {
        return new FluidState(true); // the flat world holds no fluids
    }

    public boolean isInWorldBounds(BlockPos pos) {
        return pos.getY() >= MIN_Y && pos.getY() < MAX_Y
                && Math.abs(pos.getX()) < 30_000_000 && Math.abs(pos.getZ()) < 30_000_000;
    }

    /** Every chunk of the flat world is loaded. */
    public boolean hasChunk(int chunkX, int chunkZ) {
        return true;
    }

    /** The y just above the highest block that blocks motion in column (x, z). */
    public int getHeight(Heightmap.Types type, int x, int z) {
        // The heightmap type is ignored. Any block with a collision shape counts as blocking
        // motion.
        int top = GROUND - 1;
        for (BlockPos p : blocks.keySet()) {
            if (p.getX() == x && p.getZ() == z && p.getY() > top) top = p.getY();
        }
        for (int y = top; y >= MIN_Y; y--) {
            if (getBlockState(new BlockPos(x, y, z)).isSolid()) return y + 1;
        }
        return MIN_Y;
    }

    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
    }

    public BlockPos getSharedSpawnPos() {
        // This is worked out from the column at the origin rather than read from level data as in
        // Minecraft. On the bare flat world, stone at y 63 gives (0, 64, 0).
        return getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BlockPos.ZERO);
    }

    /** A voxel walk from the context's start to its end; the first block that stops the ray is hit. */
    public BlockHitResult clip(ClipContext ctx) {
        Vec3 from = ctx.getFrom();
        Vec3 to = ctx.getTo();
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        int x = Mth.floor(from.x), y = Mth.floor(from.y), z = Mth.floor(from.z);
        int stepX = (int) Math.signum(dx), stepY = (int) Math.signum(dy), stepZ = (int) Math.signum(dz);
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : 1 / Math.abs(dx);
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : 1 / Math.abs(dy);
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : 1 / Math.abs(dz);
        double tMaxX = stepX == 0 ? Double.MAX_VALUE : tDeltaX * (stepX > 0 ? x + 1 - from.x : from.x - x);
        double tMaxY = stepY == 0 ? Double.MAX_VALUE : tDeltaY * (stepY > 0 ? y + 1 - from.y : from.y - y);
        double tMaxZ = stepZ == 0 ? Double.MAX_VALUE : tDeltaZ * (stepZ > 0 ? z + 1 - from.z : from.z - z);
        Direction back = nearest(-dx, -dy, -dz);
        Direction face = back;
        double t = 0;
        while (t <= 1) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = getBlockState(pos);
            // COLLIDER and VISUAL both treat every block with a collision shape as a full cube.
            // OUTLINE stops at any non-air block, and the fluid mode is never consulted.
            if (ctx.block() == ClipContext.Block.OUTLINE ? !state.isAir() : state.isSolid()) {
                return new BlockHitResult(new Vec3(from.x + dx * t, from.y + dy * t, from.z + dz * t), face, pos, t == 0);
            }
            if (tMaxX <= tMaxY && tMaxX <= tMaxZ) {
                t = tMaxX; tMaxX += tDeltaX; x += stepX; face = stepX > 0 ? Direction.WEST : Direction.EAST;
            } else if (tMaxY <= tMaxZ) {
                t = tMaxY; tMaxY += tDeltaY; y += stepY; face = stepY > 0 ? Direction.DOWN : Direction.UP;
            } else {
                t = tMaxZ; tMaxZ += tDeltaZ; z += stepZ; face = stepZ > 0 ? Direction.NORTH : Direction.SOUTH;
            }
        }
        return BlockHitResult.miss(to, back, BlockPos.containing(to.x, to.y, to.z));
    }

    private static Direction nearest(double x, double y, double z) {
        double ax = Math.abs(x), ay = Math.abs(y), az = Math.abs(z);
        if (ax >= ay && ax >= az) return x >= 0 ? Direction.EAST : Direction.WEST;
        if (ay >= az) return y >= 0 ? Direction.UP : Direction.DOWN;
        return z >= 0 ? Direction.SOUTH : Direction.NORTH;
    }

    // ---- entities ----

    /** Sets the entity's level and adds it, unless an EntityJoinLevelEvent handler cancels. */
    public boolean addFreshEntity(Entity entity) {
        entity.setLevel(this);
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        entityList.add(entity);
        return true;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box) {
        List<Entity> found = new ArrayList<>();
        for (Entity e : entityList) {
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box)) found.add(e);
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : entityList) {
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) {
                found.add(type.cast(e));
            }
        }
        return found;
    }

    // ---- sounds: posted as PlayLevelSoundEvent, nothing is played; each listener is printed ----

    public void playSound(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        var event = NeoForge.EVENT_BUS.post(new PlayLevelSoundEvent.AtPosition(this, new Vec3(x, y, z), Holder.direct(sound), source, volume, pitch));
        heard(except, x, y, z, sound, volume, event.getSound() == null);
    }

    /** Internal: prints the sound for each player in hearing range (16 blocks, farther when louder) but {@code except}. */
    public void heard(@Nullable Player except, double x, double y, double z, SoundEvent sound, float volume, boolean muted) {
        double range = Math.max(16.0, 16.0 * volume);
        for (Entity e : entityList) {
            if (e instanceof Player p && p != except && p.distanceToSqr(x, y, z) < range * range) heard(p, x, y, z, sound, muted);
        }
    }

    /**
     * Internal: prints one listener hearing the sound. The mods mute sounds through a client's own
     * PlayLevelSoundEvent handlers, so a muted sound is muted for the local client player only.
     */
    public static void heard(Player listener, double x, double y, double z, SoundEvent sound, boolean muted) {
        Host host = Host.get();
        boolean client = host != null && listener.getScoreboardName().equals(host.clientName());
        Host.out("[" + listener.getScoreboardName() + "] (sound) " + sound.getLocation()
                + (muted && client ? " muted" : " at " + x + " " + y + " " + z));
    }
}
