// Stand-in for Minecraft 1.21.1 (NBT data tags): only the members the mods call.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

/** Named tags. Reading a missing key, or one of another type, gives 0, "", or an empty tag. */
public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new HashMap<>();

    public Tag put(String key, Tag tag) {
        return tags.put(key, tag);
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public void putBoolean(String key, boolean value) {
        put(key, ByteTag.valueOf((byte) (value ? 1 : 0)));
    }

    public void putInt(String key, int value) {
        put(key, IntTag.valueOf(value));
    }

    public void putLong(String key, long value) {
        put(key, LongTag.valueOf(value));
    }

    public void putFloat(String key, float value) {
        put(key, FloatTag.valueOf(value));
    }

    public void putDouble(String key, double value) {
        put(key, DoubleTag.valueOf(value));
    }

    public void putString(String key, String value) {
        put(key, StringTag.valueOf(value));
    }

    private NumericTag number(String key) {
        return tags.get(key) instanceof NumericTag n ? n : IntTag.valueOf(0);
    }

    public int getInt(String key) {
        return number(key).getAsInt();
    }

    public long getLong(String key) {
        return number(key).getAsLong();
    }

    public float getFloat(String key) {
        return number(key).getAsFloat();
    }

    public double getDouble(String key) {
        return number(key).getAsDouble();
    }

    public String getString(String key) {
        return tags.get(key) instanceof StringTag s ? s.getAsString() : "";
    }

    public int[] getIntArray(String key) {
        return tags.get(key) instanceof IntArrayTag a ? a.getAsIntArray() : new int[0];
    }

    /** The list under the key if its elements are of the given type (or it is empty), else an empty list. */
    public ListTag getList(String key, int type) {
        if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.getElementType() == type)) return list;
        return new ListTag();
    }

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.copy()));
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && c.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }
}
