// Stand-in for Minecraft 1.21.1 (a player's inventory: 36 slots, 4 armor, 1 off hand): only the members the mods call.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.List;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final List<ItemStack> items = filled(36);
    public final List<ItemStack> armor = filled(4);
    public final List<ItemStack> offhand = filled(1);
    public int selected;

    private static List<ItemStack> filled(int size) {
        ItemStack[] stacks = new ItemStack[size];
        Arrays.fill(stacks, ItemStack.EMPTY);
        return Arrays.asList(stacks);
    }

    private List<ItemStack> section(int slot) {
        return slot < 36 ? items : slot < 40 ? armor : offhand;
    }

    private int offset(int slot) { return slot < 36 ? slot : slot < 40 ? slot - 36 : slot - 40; }

    public int getContainerSize() { return items.size() + armor.size() + offhand.size(); }

    public ItemStack getItem(int slot) {
        return slot < 0 || slot >= getContainerSize() ? ItemStack.EMPTY : section(slot).get(offset(slot));
    }

    public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < getContainerSize()) section(slot).set(offset(slot), stack);
    }

    public ItemStack getSelected() { return items.get(selected); }

    /** Merges into matching stacks, then empty slots; what fits leaves the given stack. True if all fit. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        // Minecraft fills the selected slot and off hand before other slots; here only the 36 main
        // slots are scanned in order.
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            ItemStack here = items.get(i);
            if (!here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack)) {
                int move = Math.min(stack.getCount(), here.getMaxStackSize() - here.getCount());
                if (move > 0) {
                    here.grow(move);
                    stack.shrink(move);
                }
            }
        }
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                int move = Math.min(stack.getCount(), stack.getMaxStackSize());
                items.set(i, stack.copyWithCount(move));
                stack.shrink(move);
            }
        }
        return stack.isEmpty();
    }

    public void clearContent() {
        for (List<ItemStack> list : List.of(items, armor, offhand)) for (int i = 0; i < list.size(); i++) list.set(i, ItemStack.EMPTY);
    }
}
