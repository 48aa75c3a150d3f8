package com.belrovio.bloodtower.paintball;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

/** Per-participant session state, server side. */
public final class PaintballPlayer {

    public final UUID uuid;
    public String name;
    /**
     * Every player starts on RED until assigned otherwise.
     */
    public PaintballTeam team = PaintballTeam.RED;

    /** Current life points. */
    public int life;

    /** False while respawning. */
    public boolean alive = true;

    /** Ticks until respawn, when dead. */
    public int respawnTicks = 0;

    /** Respawn grace ticks remaining. */
    public int invulnerableTicks = 0;

    /** Gun cooldown remaining. */
    public int gunCooldown = 0;

    /** Shield ticks remaining. */
    public int shieldTicks = 0;

    /** Bought items, in purchase order. */
    public final List<PaintballShopItem> loadout = new ArrayList<>(2);

    /** Remaining charges per bought item. */
    public final Map<PaintballShopItem, Integer> charges = new EnumMap<>(PaintballShopItem.class);

    public int kills = 0;
    public int pointsEarned = 0;

    // ---- saved inventory/gamemode snapshot ----
    public GameType savedGameMode = GameType.SURVIVAL;
    public final List<ItemStack> savedInventory = new ArrayList<>();
    /**
     * Marks savedGameMode and savedInventory as holding a snapshot.
     */
    public boolean stateSaved = false;

    public PaintballPlayer(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }

    public boolean has(PaintballShopItem item) {
        return loadout.contains(item);
    }

    /** Remaining charges of {@code item} (0 when unbought). */
    public int chargesOf(PaintballShopItem item) {
        // An unbought item gives 0, not null.
        return charges.getOrDefault(item, 0);
    }

    /** Spends one charge; false when none remain. */
    public boolean useCharge(PaintballShopItem item) {
        int left = chargesOf(item);
        // Never drops below zero.
        if (left <= 0) return false;
        charges.put(item, left - 1);
        return true;
    }

    /** Marks {@code item} as bought/owned with its full charge stack. */
    public void grant(PaintballShopItem item) {
        // A second grant refills charges to full without adding a duplicate loadout entry.
        if (!loadout.contains(item)) loadout.add(item);
        charges.put(item, item.charges);
    }

    /** Fresh state for a new match (the roster entry itself stays). */
    public void resetForMatch() {
        // Name, team, the loadout bought in the lobby and the saved snapshot are kept.
        // Life is zeroed here, not set to maxLife.
        life = 0;
        alive = true;
        respawnTicks = 0;
        invulnerableTicks = 0;
        gunCooldown = 0;
        shieldTicks = 0;
        kills = 0;
        pointsEarned = 0;
    }
}
