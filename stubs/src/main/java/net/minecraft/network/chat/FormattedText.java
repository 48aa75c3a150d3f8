// Stand-in for Minecraft 1.21.1 (text that can be measured and wrapped): only the members the mods call.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();

    static FormattedText of(String text) {
        return () -> text;
    }
}
