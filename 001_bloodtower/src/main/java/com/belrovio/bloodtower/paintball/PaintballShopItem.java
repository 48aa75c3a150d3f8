package com.belrovio.bloodtower.paintball;

import org.jetbrains.annotations.Nullable;

/** Everything purchasable with the player's points in the paintball shop. */
public enum PaintballShopItem {

    /**
     * Arguments are the id, the price in points and the charges granted per purchase.
     */
    SMOKE("smoke", 25, 1),
    CONVERTER("converter", 35, 1),
    SPEED_BOOTS("speed_boots", 30, 1),
    GRENADE("grenade", 40, 2),
    SHIELD("shield", 45, 1),
    SNIPER("sniper", 55, 3);

    /** Stable id used by the net protocol and lang keys. */
    public final String id;

    /** Price in points. */
    public final int price;

    /** Charges granted per purchase. */
    public final int charges;

    PaintballShopItem(String id, int price, int charges) {
        this.id = id;
        this.price = price;
        this.charges = charges;
    }

    @Nullable
    public static PaintballShopItem byId(String id) {
        for (PaintballShopItem item : values()) {
            // Case-insensitive match. A null or unknown id, including "gun", gives null.
            if (item.id.equalsIgnoreCase(id)) return item;
        }
        return null;
    }

    /** Lang key of the item's display name. */
    public String nameKey() {
        return "bloodtower.paintball.item." + id;
    }

    /** Lang key of the one-line effect description. */
    public String descKey() {
        return "bloodtower.paintball.item." + id + ".desc";
    }
}
