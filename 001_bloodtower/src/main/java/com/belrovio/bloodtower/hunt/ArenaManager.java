/*
 * Runs the spatial side of a hunt match around a centre that is re-read from the saved ArenaData
 * on each call, so a new centre takes effect mid-match. begin() loads the saved radius. tick()
 * then runs every server tick: it shrinks the radius during a shrinking HUNT phase, pulls escaped
 * players back in any phase, and redraws the edge ring. The spawn and containment helpers all
 * measure against the same live radius.
 */
package com.belrovio.bloodtower.hunt;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Everything spatial about a match: the border, the arena shrink, the
 * out-of-bounds wall, edge outlining and spawn points.
 */
public final class ArenaManager {

    private final HuntGame game;
    private double radius;
    /**
     * Holds the last quarter of shrink progress announced (0 to 4). The value -1 lets the first
     * shrinking tick announce step 0.
     */
    private int lastAnnouncedStep = -1;

    public ArenaManager(HuntGame game) {
        this.game = game;
        this.radius = game.settings().huntRadius;
    }

    /** Sets up this match's starting radius from the saved arena settings. */
    public void begin() {
        ArenaData data = ArenaData.get(game.server());
        // A saved radius of zero or less keeps the current setting. A positive one overwrites the
        // settings, which shrink() later uses as the starting radius.
        game.settings().huntRadius = data.radius > 0 ? data.radius : game.settings().huntRadius;
        radius = game.settings().huntRadius;
        lastAnnouncedStep = -1;
    }

    public double currentRadius() {
        return radius;
    }

    public void setRadius(double r) {
        // The radius is never set below 2 blocks. During a shrinking HUNT phase, shrink()
        // recomputes it every tick and replaces this value.
        radius = Math.max(2, r);
    }

    public Vec3 center() {
        return ArenaData.get(game.server()).centerVec(game.server());
    }

    public void tick() {
        if (game.phase() == HuntPhase.HUNT && game.variant().shrinksArena()) {
            shrink();
        }
        enforce();
        if (game.phase() == HuntPhase.HUNT) outline();
    }

    private void shrink() {
        // Shrinkage starts at the configured fraction of the hunt and reaches
        // the minimum radius at match end.
        HuntSettings cfg = game.settings();
        int total = cfg.ticks(cfg.huntSeconds);
        int elapsed = total - game.ticksLeft();
        double startAt = total * cfg.shrinkStartFraction;
        if (elapsed <= startAt) {
            radius = cfg.huntRadius;
            return;
        }
        // Example: 6000 total ticks with a start fraction of 0.5 gives startAt 3000. At elapsed
        // 4500, progress is 0.5, so a 50-to-10 radius becomes 30. The max keeps the divisor
        // positive when the fraction is 1.
        double progress = Math.min(1.0, (elapsed - startAt) / Math.max(1.0, total - startAt));
        radius = cfg.huntRadius - (cfg.huntRadius - cfg.minRadius) * progress;
        // Progress is split into quarters, so the shrink is announced once each at its start and
        // at 25, 50, 75 and 100 percent.
        int step = (int) (progress * 4);
        if (step > lastAnnouncedStep) {
            lastAnnouncedStep = step;
            game.broadcast(Component.translatable("bloodtower.hunt.arena.shrink", (int) radius)
                    .withStyle(ChatFormatting.YELLOW));
        }
    }

    /**
     * Hard out-of-bounds enforcement: any living player outside the border is
     * pulled back inside and warned.
     */
    private void enforce() {
        Vec3 c = center();
        ServerLevel level = game.level();
        for (HuntPlayer p : game.players()) {
            if (!p.alive()) continue;
            ServerPlayer sp = game.serverPlayer(p.uuid);
            if (sp == null) continue;
            double dx = sp.getX() - c.x;
            double dz = sp.getZ() - c.z;
            double dist = Math.sqrt(dx * dx + dz * dz);
            if (dist <= radius) continue;

            // Keeps the bearing and height but moves the player to 92% of the radius. At radius 50
            // and horizontal distance 60, the scale is about 0.767, which lands them 46 blocks
            // out.
            double scale = radius * 0.92 / dist;
            sp.teleportTo(level, c.x + dx * scale, sp.getY(), c.z + dz * scale,
                    sp.getYRot(), sp.getXRot());
            sp.sendSystemMessage(Component.translatable("bloodtower.hunt.arena.bounds"), true);
        }
    }

    private void outline() {
        // Timed off the match countdown, so the ring is redrawn every 10 ticks.
        if (game.ticksLeft() % 10 != 0) return;
        showOutline();
    }

    /** Ring of end-rod particles at the current arena edge. */
    public void showOutline() {
        Vec3 c = center();
        ServerLevel level = game.level();
        // Uses two points per block of radius, with a minimum of 24. Radius 50 gives 100 points,
        // about 3.1 blocks apart.
        int points = Math.max(24, (int) (radius * 2));
        for (int i = 0; i < points; i++) {
            double a = 2 * Math.PI * i / points;
            double x = c.x + Math.cos(a) * radius;
            double z = c.z + Math.sin(a) * radius;
            BlockPos ground = level.getHeightmapPos(
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BlockPos.containing(x, c.y, z));
            // Each particle floats one block above the top motion-blocking, non-leaf block in its
            // column.
            level.sendParticles(ParticleTypes.END_ROD, x, ground.getY() + 1.0, z, 1, 0, 0.4, 0, 0);
        }
    }

    /** A shared release point for all hunters. */
    public Vec3 seekerAnchor() {
        Vec3 c = center();
        ServerLevel level = game.level();
        BlockPos ground = level.getHeightmapPos(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BlockPos.containing(c.x, c.y, c.z));
        return new Vec3(c.x, ground.getY(), c.z);
    }

    public Vec3 spawnPoint(HuntPlayer p) {
        // All hunting roles start at the one anchor, while every other role gets its own random
        // point.
        if (p.role.hunts()) return seekerAnchor();
        return randomPoint();
    }

    /** A random ground point inside the arena, biased away from the edge. */
    public Vec3 randomPoint() {
        Vec3 c = center();
        ServerLevel level = game.level();
        double angle = game.random().nextDouble() * 2 * Math.PI;
        // The distance is drawn uniformly between 25% and 80% of the radius, for example 12.5 to
        // 40 blocks at radius 50.
        double dist = radius * (0.25 + game.random().nextDouble() * 0.55);
        double x = c.x + Math.cos(angle) * dist;
        double z = c.z + Math.sin(angle) * dist;
        BlockPos ground = level.getHeightmapPos(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BlockPos.containing(x, c.y, z));
        return new Vec3(x, ground.getY(), z);
    }

    public boolean contains(Vec3 pos) {
        Vec3 c = center();
        double dx = pos.x - c.x;
        double dz = pos.z - c.z;
        // Compares squared horizontal distances, so height is ignored and a point exactly on the
        // edge counts as inside.
        return dx * dx + dz * dz <= radius * radius;
    }
}
