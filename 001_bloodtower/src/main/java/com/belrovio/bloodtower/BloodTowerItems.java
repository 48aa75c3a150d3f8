/*
 * Registers the mod's handheld items: the dagger, the Harpy knife and revolver, the hunt knife and
 * the paintball gun, plus one gadget item for each entry of the Harpy, hunt and paintball shop
 * enums. The static blocks run in textual order when the class first loads. ITEMS therefore gets
 * its entries in the order written here, ahead of the task block items that
 * BloodTowerBlocks.registerItems adds later. The creative tab lists ITEMS entries in that order.
 * Every item in this file stacks to one.
 */
package com.belrovio.bloodtower;

import com.belrovio.bloodtower.conclave.DaggerItem;
import com.belrovio.bloodtower.harpy.HarpyGadgetItem;
import com.belrovio.bloodtower.harpy.HarpyKnifeItem;
import com.belrovio.bloodtower.harpy.HarpyShopItem;
import com.belrovio.bloodtower.hunt.GadgetItem;
import com.belrovio.bloodtower.hunt.ShopItem;
import com.belrovio.bloodtower.paintball.PaintballGadgetItem;
import com.belrovio.bloodtower.paintball.PaintballShopItem;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class BloodTowerItems {

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(BuiltInRegistries.ITEM, BloodTower.MODID);

    public static final DeferredHolder<Item, DaggerItem> DAGGER = ITEMS.register(
            "dagger", () -> new DaggerItem(new Item.Properties().stacksTo(1)));

    public static final DeferredHolder<Item, HarpyKnifeItem> HARPY_KNIFE = ITEMS.register(
            "harpy_knife", () -> new HarpyKnifeItem(new Item.Properties().stacksTo(1)));

    /** A plain single-stack item; it has no behaviour of its own. */
    public static final DeferredHolder<Item, Item> HARPY_REVOLVER = ITEMS.register(
            "harpy_revolver", () -> new Item(new Item.Properties().stacksTo(1)));

    /** One gadget item per {@link HarpyShopItem}. */
    public static final Map<HarpyShopItem, DeferredHolder<Item, HarpyGadgetItem>> HARPY_GADGETS =
            new EnumMap<>(HarpyShopItem.class);

    static {
        for (HarpyShopItem g : HarpyShopItem.values()) {
            // The "harpy_" prefix keeps these names apart from hunt and paintball gadgets that
            // share an id. Each item is built with its own shop entry, so ids within the enum must
            // differ.
            HARPY_GADGETS.put(g, ITEMS.register("harpy_" + g.id,
                    () -> new HarpyGadgetItem(new Item.Properties().stacksTo(1), g)));
        }
    }

    // ── Hunt ────────────────────────────────────────────────────────────────

    public static final DeferredHolder<Item, Item> HUNT_KNIFE = ITEMS.register("hunt_knife",
            () -> new Item(new Item.Properties().stacksTo(1)));

    /**
     * One gadget item for each ShopItem, registered as "hunt_" plus the entry's id; each
     * GadgetItem is given its entry.
     */
    public static final Map<ShopItem, DeferredHolder<Item, GadgetItem>> GADGETS =
            new EnumMap<>(ShopItem.class);

    static {
        for (ShopItem item : ShopItem.values()) {
            GADGETS.put(item, ITEMS.register("hunt_" + item.id,
                    () -> new GadgetItem(new Item.Properties().stacksTo(1), item)));
        }
    }

    // ── Paintball ───────────────────────────────────────────────────────────

    /** The paintball gun; unlike the gadgets it has no shop entry. */
    public static final DeferredHolder<Item, PaintballGadgetItem> PAINTBALL_GUN = ITEMS.register(
            "paintball_gun",
            () -> new PaintballGadgetItem(new Item.Properties().stacksTo(1), "gun", null));

    /** One gadget item per {@link PaintballShopItem}. */
    public static final Map<PaintballShopItem, DeferredHolder<Item, PaintballGadgetItem>>
            PAINTBALL_GADGETS = new EnumMap<>(PaintballShopItem.class);

    static {
        // Each gadget is built with its own id and shop entry, while the gun above gets the fixed
        // id "gun" and no entry.
        for (PaintballShopItem g : PaintballShopItem.values()) {
            PAINTBALL_GADGETS.put(g, ITEMS.register("paintball_" + g.id,
                    () -> new PaintballGadgetItem(new Item.Properties().stacksTo(1), g.id, g)));
        }
    }

    private BloodTowerItems() {}
}
