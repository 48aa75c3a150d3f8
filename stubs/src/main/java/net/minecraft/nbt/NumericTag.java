// Stand-in for Minecraft 1.21.1 (NBT data tags): only the members the mods call.
package net.minecraft.nbt;

/** A number of any width; read back in whichever width is asked for. */
public abstract class NumericTag implements Tag {
    public abstract Number getAsNumber();

    public int getAsInt() {
        return getAsNumber().intValue();
    }

    public long getAsLong() {
        return getAsNumber().longValue();
    }

    public float getAsFloat() {
        return getAsNumber().floatValue();
    }

    public double getAsDouble() {
        return getAsNumber().doubleValue();
    }

    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((NumericTag) o).getAsNumber().equals(getAsNumber());
    }

    @Override
    public int hashCode() {
        return getAsNumber().hashCode();
    }
}
