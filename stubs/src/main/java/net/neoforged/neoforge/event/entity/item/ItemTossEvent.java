// Stand-in for NeoForge (a player throws an item; cancelled -> the item stays with the player): only the members the mods call.
package net.neoforged.neoforge.event.entity.item;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.ICancellableEvent;

public class ItemTossEvent extends ItemEvent implements ICancellableEvent {

    public ItemTossEvent(ItemEntity entityItem, Player player) {
        super(entityItem);
    }
}
