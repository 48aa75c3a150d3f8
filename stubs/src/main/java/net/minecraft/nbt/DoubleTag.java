// Stand-in for Minecraft 1.21.1 (NBT data tags): only the members the mods call.
package net.minecraft.nbt;

public final class DoubleTag extends NumericTag {
    private final double data;

    private DoubleTag(double data) {
        this.data = data;
    }

    public static DoubleTag valueOf(double data) {
        return new DoubleTag(data);
    }

    @Override
    public Number getAsNumber() {
        return data;
    }

    @Override
    public byte getId() {
        return TAG_DOUBLE;
    }
}
