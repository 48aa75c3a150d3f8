// Stand-in for Minecraft 1.21.1 (what a text component shows): only the members the mods call.
package net.minecraft.network.chat;

public interface ComponentContents {
    /** Internal: the plain text of these contents, translated. */
    String text();
}
