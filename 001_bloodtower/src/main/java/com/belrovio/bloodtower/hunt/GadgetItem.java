package com.belrovio.bloodtower.hunt;

import net.minecraft.world.item.Item;

/** An item standing for one hider gadget ({@link ShopItem}). */
public class GadgetItem extends Item {
    /**
     * The gadget this item stands for, fixed at construction.
     */
    public final ShopItem gadget;

    public GadgetItem(Properties properties, ShopItem gadget) {
        super(properties);
        this.gadget = gadget;
    }
}
