// Stand-in for Minecraft 1.21.1 (NBT data tags): only the members the mods call.
package net.minecraft.nbt;

public record StringTag(String data) implements Tag {
    public static StringTag valueOf(String data) {
        return new StringTag(data);
    }

    public String getAsString() {
        return data;
    }

    @Override
    public byte getId() {
        return TAG_STRING;
    }

    @Override
    public Tag copy() {
        return this;
    }
}
