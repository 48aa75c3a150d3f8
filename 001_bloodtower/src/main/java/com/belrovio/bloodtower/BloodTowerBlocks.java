/*
 * Builds one block for each HarpyTask, a matching block item for each, and a creative tab that
 * lists every item the mod registers. The static block fills TASKS when the class loads.
 * registerItems later reads TASKS to queue block items under the same "task_" names. The tab's
 * icon and contents are resolved lazily from those holders.
 */
package com.belrovio.bloodtower;

import com.belrovio.bloodtower.harpy.HarpyTask;
import com.belrovio.bloodtower.task.TaskBlock;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * One task block per {@link HarpyTask}, their block items, and the mod's
 * creative tab.
 */
public final class BloodTowerBlocks {

    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks(BloodTower.MODID);
    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister
            .create(Registries.CREATIVE_MODE_TAB, BloodTower.MODID);

    /**
     * Keyed by HarpyTask; the EnumMap iterates in enum declaration order, which sets the order in
     * which registerItems queues the block items.
     */
    public static final Map<HarpyTask, DeferredHolder<Block, TaskBlock>> TASKS =
            new EnumMap<>(HarpyTask.class);

    static {
        for (HarpyTask task : HarpyTask.values()) {
            // Hardness 2.0 and blast resistance 6.0. The light function ignores the block state,
            // so each task block has one fixed light level.
            var props = BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BROWN)
                    .strength(2.0f, 6.0f)
                    .sound(SoundType.WOOD)
                    .lightLevel(state -> light(task));
            // Some task blocks give off light, see light(HarpyTask).
            TASKS.put(task, BLOCKS.register("task_" + task.id, () -> new TaskBlock(props, task)));
        }
    }

    /**
     * LANTERN gives 12, BOILER gives 7, and every other task gives 0, meaning no light.
     */
    private static int light(HarpyTask task) {
        return switch (task) {
            case LANTERN -> 12;
            case BOILER -> 7;
            default -> 0;
        };
    }

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB =
            TABS.register("main", () -> CreativeModeTab.builder()
                    .title(Component.translatable("bloodtower.tab"))
                    .icon(() -> new ItemStack(
                            TASKS.get(HarpyTask.CLOCK).get()))
                    .displayItems((params, output) -> BloodTowerItems.ITEMS.getEntries()
                            .forEach(item -> output.accept(item.get())))
                    .build());

    static void registerItems() {
        for (var entry : TASKS.entrySet()) {
            // Each block item takes the same registry name as its block.
            BloodTowerItems.ITEMS.register("task_" + entry.getKey().id,
                    () -> new BlockItem(entry.getValue().get(),
                            new Item.Properties()));
        }
    }

    private BloodTowerBlocks() {}
}
