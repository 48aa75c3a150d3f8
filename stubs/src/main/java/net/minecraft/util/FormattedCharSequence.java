// Stand-in for Minecraft 1.21.1 (a line of text ready to draw): only the members the mods call.
package net.minecraft.util;

/** A line of text ready to draw; {@link #text()} is the stand-in's plain-text hook. */
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = () -> "";

    /** Internal: the plain text of the line. */
    String text();
}
