/*
 * Mod entry point; its constructor attaches the block, item and creative tab registers to the mod
 * event bus.
 */
package com.belrovio.bloodtower;

import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;

import org.slf4j.Logger;

@Mod(BloodTower.MODID)
public class BloodTower {
    public static final String MODID = "bloodtower";
    public static final Logger LOGGER = LogUtils.getLogger();

    public BloodTower(IEventBus modEventBus, ModContainer modContainer) {
        BloodTowerBlocks.BLOCKS.register(modEventBus);
        // Queues the task block items in ITEMS, so it has to run before ITEMS is attached to the
        // bus.
        BloodTowerBlocks.registerItems();
        BloodTowerItems.ITEMS.register(modEventBus);
        BloodTowerBlocks.TABS.register(modEventBus);

        LOGGER.info("BloodTower loading — the demon stirs...");
    }
}
