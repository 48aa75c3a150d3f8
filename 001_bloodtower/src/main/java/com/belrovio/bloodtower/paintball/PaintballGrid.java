package com.belrovio.bloodtower.paintball;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * The paint map: a horizontal 2D grid of cells, each owned by at most one
 * team.
 *
 * Cells are keyed by packed (x, z). Y is taken from the heightmap when
 * particles are drawn.
 */
public final class PaintballGrid {

    private final Map<Long, PaintballTeam> cells = new HashMap<>();
    /** Who painted each cell, for death credit. */
    private final Map<Long, UUID> painters = new HashMap<>();
    /** Painted cells in first-painted order, for the ambient refresh cursor. */
    private final List<Long> refreshOrder = new ArrayList<>();
    private int refreshCursor = 0;

    private static long key(int x, int z) {
        // High 32 bits hold x and low 32 bits hold z. The mask stops a negative z from filling the
        // x half. x=3, z=-2 gives 0x00000003FFFFFFFE.
        return ((long) x << 32) ^ (z & 0xFFFFFFFFL);
    }

    /**
     * The arithmetic shift gives back a negative x, and the int cast gives back z. For
     * 0x00000003FFFFFFFE that is x=3 and z=-2.
     */
    private static int keyX(long key) { return (int) (key >> 32); }
    private static int keyZ(long key) { return (int) key; }

    // ---- painting ----

    /** Paint a disc of cells. A null painter clears the death credit of those cells. */
    public void paint(PaintballTeam team, Vec3 center, int radius, @Nullable UUID painter) {
        // floor rather than a plain cast, so -0.5 maps to cell -1 the way block coordinates do.
        int cx = (int) Math.floor(center.x);
        int cz = (int) Math.floor(center.z);
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // A disc test. Radius 2 covers 13 cells, radius 0 only the centre, and a negative
                // radius none.
                if (dx * dx + dz * dz > radius * radius) continue;
                long k = key(cx + dx, cz + dz);
                // Only newly painted cells join refreshOrder, so repainting never adds duplicates.
                if (cells.put(k, team) == null) {
                    refreshOrder.add(k);
                }
                if (painter == null) painters.remove(k); else painters.put(k, painter);
            }
        }
    }

    public PaintballTeam ownerAt(int x, int z) {
        return cells.get(key(x, z));
    }

    public PaintballTeam ownerAt(Vec3 pos) {
        return ownerAt((int) Math.floor(pos.x), (int) Math.floor(pos.z));
    }

    @Nullable
    public UUID painterAt(Vec3 pos) {
        return painters.get(key((int) Math.floor(pos.x), (int) Math.floor(pos.z)));
    }

    public int count(PaintballTeam team) {
        int n = 0;
        for (PaintballTeam t : cells.values()) if (t == team) n++;
        return n;
    }

    public int totalPainted() { return cells.size(); }

    // ---- visuals ----

    private static Vector3f rgbOf(PaintballTeam team) {
        int c = team.color;
        // Unpacks 0xRRGGBB to 0..1 channels; 0xFF8000 gives (1.0, about 0.502, 0.0).
        return new Vector3f(((c >> 16) & 0xFF) / 255f, ((c >> 8) & 0xFF) / 255f, (c & 0xFF) / 255f);
    }

    /** A burst of team-coloured dust particles around a point. */
    public void splashAt(ServerLevel level, Vec3 center, int radius, PaintballTeam team) {
        Vector3f rgb = rgbOf(team);
        for (int i = 0; i < 40; i++) {
            double ox = (level.random.nextDouble() - 0.5) * radius * 2.0;
            double oz = (level.random.nextDouble() - 0.5) * radius * 2.0;
            level.sendParticles(new DustParticleOptions(rgb, 1.6f),
                    center.x + ox, center.y + 0.2, center.z + oz, 1, 0.1, 0.05, 0.1, 0.0);
        }
    }

    /**
     * Draw one dust particle over a bounded number of painted cells per call,
     * advancing a cursor so every cell shows up in turn.
     */
    public void tickAmbient(ServerLevel level, PaintballSettings cfg) {
        if (refreshOrder.isEmpty()) return;
        int budget = cfg.ambientCellsPerPass;
        int scanned = 0;
        // scanned caps each call at one lap of the list, even when the budget is larger. With 5
        // cells and a budget of 3, one call draws 0-2 and the next 3, 4, 0.
        while (budget > 0 && scanned < refreshOrder.size()) {
            if (refreshCursor >= refreshOrder.size()) refreshCursor = 0;
            long k = refreshOrder.get(refreshCursor);
            refreshCursor++;
            scanned++;

            PaintballTeam owner = cells.get(k);
            if (owner == null) continue;
            int x = keyX(k);
            int z = keyZ(k);
            // The heightmap gives the top surface, so the particle floats just above the ground.
            BlockPos ground = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    new BlockPos(x, 0, z));
            level.sendParticles(new DustParticleOptions(rgbOf(owner), 1.0f),
                    x + 0.5, ground.getY() + 0.15, z + 0.5, 1, 0.0, 0.0, 0.0, 0.0);
            budget--;
        }
    }

    public void clear() {
        cells.clear();
        painters.clear();
        refreshOrder.clear();
        refreshCursor = 0;
    }

}
