package com.belrovio.bloodtower.harpy;

import net.minecraft.world.item.Item;

/**
 * A gadget handed over by the shop. Right-clicking it during the hunt uses it
 * ({@link HarpyGame#useGadget}).
 */
public class HarpyGadgetItem extends Item {

    /**
     * The shop entry this item stands for. It is handed to useGadget on right-click.
     */
    public final HarpyShopItem gadget;

    public HarpyGadgetItem(Properties properties, HarpyShopItem gadget) {
        super(properties);
        this.gadget = gadget;
    }
}
