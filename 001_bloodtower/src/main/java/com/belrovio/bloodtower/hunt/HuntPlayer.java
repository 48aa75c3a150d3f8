package com.belrovio.bloodtower.hunt;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;

/**
 * Per-player match state: role, loadout, charges, timers and score, reset in
 * one place.
 */
public final class HuntPlayer {

    public final UUID uuid;
    public String name;

    public enum Role {
        SEEKER, HIDER, TRAITOR, SPECTATOR;

        /** True for the hunting side (Seeker only). */
        public boolean hunts() {
            return this == SEEKER;
        }

        /** True for sides that must stay hidden. */
        public boolean hides() {
            // The Traitor counts as hiding and not as hunting.
            return this == HIDER || this == TRAITOR;
        }

        public ShopItem.Side side() {
            // Every non-Seeker role, Traitor and Spectator included, buys from the Hider side.
            return this == SEEKER ? ShopItem.Side.SEEKER : ShopItem.Side.HIDER;
        }
    }

    public Role role = Role.HIDER;

    // Loadout bought in the LOBBY and SHOP phases.
    public final List<ShopItem> loadout = new ArrayList<>(2);
    /**
     * A missing entry means zero charges.
     */
    public final Map<ShopItem, Integer> charges = new EnumMap<>(ShopItem.class);

    // Fade (Hider movement-free penalty).
    public int stillTicks = 0;
    public int fadeTier = 0;          // 0 = no penalty, 1..3 = tiers
    public boolean fadeInvisible = false;
    public Vec3 lastPos = Vec3.ZERO;

    // Seeker combat state.
    public int knifeCooldown = 0;
    public int immuneTicks = 0;   // post-handover immunity
    public int blindTicks = 0;

    // Active item effect timers.
    public int cloakTicks = 0;
    public int shrinkTicks = 0;
    public int cannibalStacks = 0;
    public int reviveTicks = 0;
    public boolean revivedAlready = false;
    public int kryptoniteHits = 0;

    // Per-round score.
    public int kills = 0;
    public int survivedTicks = 0;
    public int tazerHits = 0;
    public boolean killedSeeker = false;
    public int beaconsActivated = 0;
    public int pointsEarned = 0;

    // Player state saved before the match.
    public GameType savedGameMode = GameType.SURVIVAL;
    public final List<ItemStack> savedInventory = new ArrayList<>();
    public Vec3 savedPos = Vec3.ZERO;
    public boolean stateSaved = false;

    public HuntPlayer(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }

    /** True unless the player is spectating. */
    public boolean alive() {
        // Seekers and Traitors count as alive too.
        return role != Role.SPECTATOR;
    }

    public boolean has(ShopItem item) {
        return loadout.contains(item);
    }

    public int chargesOf(ShopItem item) {
        return charges.getOrDefault(item, 0);
    }

    /** Consumes one charge. Returns false when there was nothing left. */
    public boolean useCharge(ShopItem item) {
        int c = chargesOf(item);
        // Charges never go below zero; an empty item returns false and changes nothing.
        if (c <= 0) return false;
        charges.put(item, c - 1);
        return true;
    }

    /** Grants an item (one slot); its charges are reset to the item's default. */
    public void grant(ShopItem item) {
        // Granting an owned item takes no second slot but refills its charges.
        if (!loadout.contains(item)) loadout.add(item);
        charges.put(item, item.charges);
    }

    /**
     * Leaves uuid, name, lastPos, the loadout bought in the lobby and the saved pre-match state
     * untouched. Any new per-match field has to be reset here. The role goes back to HIDER.
     */
    public void resetForMatch() {
        stillTicks = 0;
        fadeTier = 0;
        fadeInvisible = false;
        knifeCooldown = 0;
        immuneTicks = 0;
        blindTicks = 0;
        cloakTicks = 0;
        shrinkTicks = 0;
        cannibalStacks = 0;
        reviveTicks = 0;
        revivedAlready = false;
        kryptoniteHits = 0;
        kills = 0;
        survivedTicks = 0;
        tazerHits = 0;
        killedSeeker = false;
        beaconsActivated = 0;
        pointsEarned = 0;
        role = Role.HIDER;
    }
}
