// Stand-in for Minecraft 1.21.1 (NBT data tags): only the members the mods call.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** A list of tags that all have the same type. */
public class ListTag extends AbstractList<Tag> implements Tag {
    /**
     * Only get, size and add are overridden, so set and remove throw UnsupportedOperationException
     * here, whereas the game's ListTag supports both.
     */
    private final List<Tag> list = new ArrayList<>();

    /** The type of the elements, or 0 while empty. */
    public byte getElementType() {
        return list.isEmpty() ? 0 : list.get(0).getId();
    }

    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public void add(int index, Tag tag) {
        if (!list.isEmpty() && tag.getId() != getElementType())
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId()
                    + " to list of " + getElementType());
        list.add(index, tag);
    }

    public CompoundTag getCompound(int index) {
        return index >= 0 && index < size() && get(index) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public String getString(int index) {
        return index >= 0 && index < size() && get(index) instanceof StringTag s ? s.getAsString() : "";
    }

    public int[] getIntArray(int index) {
        return index >= 0 && index < size() && get(index) instanceof IntArrayTag a ? a.getAsIntArray() : new int[0];
    }

    public double getDouble(int index) {
        return index >= 0 && index < size() && get(index) instanceof DoubleTag d ? d.getAsDouble() : 0;
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag tag : list) copy.list.add(tag.copy());
        return copy;
    }
}
