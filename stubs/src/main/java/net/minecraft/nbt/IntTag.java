// Stand-in for Minecraft 1.21.1 (NBT data tags): only the members the mods call.
package net.minecraft.nbt;

public final class IntTag extends NumericTag {
    private final int data;

    private IntTag(int data) {
        this.data = data;
    }

    public static IntTag valueOf(int data) {
        return new IntTag(data);
    }

    @Override
    public Number getAsNumber() {
        return data;
    }

    @Override
    public byte getId() {
        return TAG_INT;
    }
}
