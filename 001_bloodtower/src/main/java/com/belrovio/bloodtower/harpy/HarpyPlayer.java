package com.belrovio.bloodtower.harpy;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Per-player Harpy state, one for every player in the game.
 */
public final class HarpyPlayer {

    /**
     * Ordinals go to clients in the sync payload, so reordering changes what clients read.
     */
    public enum Role {
        KILLER(ChatFormatting.DARK_RED),
        VIGILANTE(ChatFormatting.GOLD),
        INNOCENT(ChatFormatting.AQUA);

        public final ChatFormatting color;
        Role(ChatFormatting color) { this.color = color; }
        /**
         * For example, KILLER gives "killer".
         */
        public String id() { return name().toLowerCase(Locale.ROOT); }
    }

    public final UUID uuid;
    public final String name;
    public Role role = Role.INNOCENT;
    public boolean alive = true;
    /** Whether this player's revolver shot has been used. */
    public boolean bulletSpent = false;
    public int reports = 0;
    /** The knife is wound up and the next stab connects. */
    public boolean bladeReady = false;
    public long bladeCooldownUntil = 0;
    /** Gadgets bought in the shop, with their charges left. */
    public final Map<HarpyShopItem, Integer> owned = new EnumMap<>(HarpyShopItem.class);
    /** Shop money. */
    public int credits = 0;
    /** Mood, starting at 100. */
    public float mood = 100;

    // Task state.
    @Nullable
    public BlockPos workingAt;
    @Nullable
    public HarpyTask taskKind;
    public int taskStep = 0;
    public long taskLastTick = 0;
    public long taskDeadline = 0;
    public long taskCueAt = 0;
    public boolean taskSneakExpected = false;
    public long taskCooldownUntil = 0;
    @Nullable
    public Vec3 taskAnchor;
    public int outOfBoundsTicks = 0;

    /**
     * A new player starts innocent and alive, with no blade, no credits and mood 100.
     */
    public HarpyPlayer(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }

    public boolean isKiller() { return role == Role.KILLER; }

    /**
     * A used-up gadget stays in the map at zero charges, so owns stays true and the shop keeps
     * refusing it.
     */
    public boolean owns(HarpyShopItem item) { return owned.containsKey(item); }

    /** Decrements a gadget charge; false if not owned or already spent. */
    public boolean consume(HarpyShopItem item) {
        Integer left = owned.get(item);
        if (left == null || left <= 0) return false;
        // The count never goes below zero, and an entry at zero is kept rather than removed.
        owned.put(item, left - 1);
        return true;
    }

    /**
     * Returns 0 both when the item is not owned and when it is spent.
     */
    public int chargesOf(HarpyShopItem item) { return owned.getOrDefault(item, 0); }
}
