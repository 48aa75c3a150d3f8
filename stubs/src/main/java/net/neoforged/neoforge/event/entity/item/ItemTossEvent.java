// Stand-in for NeoForge (a player throws an item; cancelled -> no item entity, and the item is gone unless a handler gives it back): only the members the mods call.
package net.neoforged.neoforge.event.entity.item;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.ICancellableEvent;

public class ItemTossEvent extends ItemEvent implements ICancellableEvent {
    private final Player player;

    public ItemTossEvent(ItemEntity entityItem, Player player) {
        super(entityItem);
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
