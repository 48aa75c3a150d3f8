/*
 * Fixed catalogue of shop gadgets. Each has a string id, used in BUY payload args and translation
 * keys, a price in credits, its starting charges, and a passive flag; no entry is currently
 * passive.
 */
package com.belrovio.bloodtower.harpy;

/**
 * The items of the killer's shop, with price, charges and whether they are passive.
 */
public enum HarpyShopItem {
    NOTE("note", 15, 2, false),
    LOCKPICK("lockpick", 20, 2, false),
    FIRECRACKER("firecracker", 30, 2, false),
    DELUSION("delusion", 40, 1, false),
    REVOLVER("shop_revolver", 70, 1, false);

    public final String id;
    public final int price;
    public final int charges;
    public final boolean passive;

    HarpyShopItem(String id, int price, int charges, boolean passive) {
        this.id = id;
        this.price = price;
        this.charges = charges;
        this.passive = passive;
    }

    public String nameKey() { return "bloodtower.harpy.item." + id; }

    public String descKey() { return "bloodtower.harpy.item." + id + ".desc"; }

    /**
     * Linear scan over the values, returning null for an unknown id.
     */
    public static HarpyShopItem byId(String id) {
        for (HarpyShopItem item : values()) if (item.id.equals(id)) return item;
        return null;
    }
}
