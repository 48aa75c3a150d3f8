// Stand-in for Minecraft 1.21.1 (a server level): only the members the mods call.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import standin.Host;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private long dayTime;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(server.registryAccess());
    }

    @Override
    public RegistryAccess registryAccess() { return server.registryAccess(); }

    public DimensionDataStorage getDataStorage() { return dataStorage; }

    /** The time of day stays where it was set (the stand-in's clock does not run). */
    public void setDayTime(long time) { this.dayTime = time; }

    public long getDayTime() { return dayTime; }

    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity e : entityList) if (e instanceof ServerPlayer sp) players.add(sp);
        return players;
    }

    /** The stand-in's entities carry no riders, so this adds the entity alone. */
    public void addFreshEntityWithPassengers(Entity entity) {
        addFreshEntity(entity);
    }

    public Iterable<Entity> getAllEntities() {
        return new ArrayList<>(entityList);
    }

    @Nullable
    public Entity getEntity(UUID id) {
        for (Entity e : entityList) if (e.getUUID().equals(id)) return e;
        return null;
    }

    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        return new DifficultyInstance();
    }

    /** Nothing is drawn; sent to the players within 32 blocks, printed when it reached one; returns how many. */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed) {
        int sent = 0;
        for (ServerPlayer p : players()) if (p.distanceToSqr(x, y, z) < 32 * 32) sent++;
        if (sent > 0) Host.out("(particles) " + particle + " x" + count + " at " + x + " " + y + " " + z + " to " + sent + " players");
        return sent;
    }

    /** Nothing is drawn; sent (and printed) when the player is in this level and in range (512 blocks long-distance, else 32). */
    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T particle, boolean longDistance,
            double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        double range = longDistance ? 512 : 32;
        boolean sent = player.level() == this && player.distanceToSqr(x, y, z) < range * range;
        if (sent) Host.out("[" + player.getScoreboardName() + "] (particles) " + particle + " x" + count + " at " + x + " " + y + " " + z);
        return sent;
    }
}
