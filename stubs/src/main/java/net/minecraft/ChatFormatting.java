// Stand-in for Minecraft 1.21.1 (chat colours and formats): only the members the mods call.
package net.minecraft;

import java.util.Locale;

public enum ChatFormatting {
    BLACK(0x000000), DARK_BLUE(0x0000AA), DARK_GREEN(0x00AA00), DARK_AQUA(0x00AAAA), DARK_RED(0xAA0000),
    DARK_PURPLE(0xAA00AA), GOLD(0xFFAA00), GRAY(0xAAAAAA), DARK_GRAY(0x555555), BLUE(0x5555FF), GREEN(0x55FF55),
    AQUA(0x55FFFF), RED(0xFF5555), LIGHT_PURPLE(0xFF55FF), YELLOW(0xFFFF55), WHITE(0xFFFFFF),
    BOLD(null);

    private final Integer color;

    ChatFormatting(Integer color) {
        this.color = color;
    }

    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }

    public boolean isColor() {
        return color != null;
    }

    /** The RGB colour, or null for BOLD. */
    public Integer getColor() {
        return color;
    }

    /** The formatting of that name (any case), or null. */
    public static ChatFormatting getByName(String name) {
        for (ChatFormatting f : values()) if (f.getName().equalsIgnoreCase(name)) return f;
        return null;
    }
}
