// Stand-in for Minecraft 1.21.1 (text style: colour, bold, click and hover): only the members the mods call.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** An immutable text style; recorded, but the stand-in prints plain text. */
public record Style(Integer color, boolean bold, ClickEvent clickEvent, HoverEvent hoverEvent) {
    public static final Style EMPTY = new Style(null, false, null, null);

    public Style withColor(int rgb) {
        return new Style(rgb, bold, clickEvent, hoverEvent);
    }

    public Style withColor(ChatFormatting formatting) {
        return formatting.isColor() ? withColor(formatting.getColor()) : this;
    }

    public Style withBold(boolean bold) {
        return new Style(color, bold, clickEvent, hoverEvent);
    }

    public Style withClickEvent(ClickEvent event) {
        return new Style(color, bold, event, hoverEvent);
    }

    public Style withHoverEvent(HoverEvent event) {
        return new Style(color, bold, clickEvent, event);
    }

    /** Applies a colour or BOLD. */
    public Style applyFormat(ChatFormatting formatting) {
        return formatting == ChatFormatting.BOLD ? withBold(true) : withColor(formatting);
    }
}
