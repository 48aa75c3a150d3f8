package com.belrovio.bloodtower.paintball;

import net.minecraft.world.item.Item;

import org.jetbrains.annotations.Nullable;

/** Paintball item that carries its id and, if any, the shop item it stands for. */
public class PaintballGadgetItem extends Item implements PaintballItems.GadgetItemMarker {
    private final String id;
    /**
     * Null when the item stands for no shop item; the id is set either way.
     */
    @Nullable public final PaintballShopItem gadget;

    public PaintballGadgetItem(Properties properties, String id, @Nullable PaintballShopItem gadget) {
        super(properties);
        this.id = id;
        this.gadget = gadget;
    }

    /**
     * Satisfies the marker interface so the paintball id can be read from the item.
     */
    @Override
    public String paintballId() { return id; }
}
