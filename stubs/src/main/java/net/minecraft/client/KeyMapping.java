// Stand-in for Minecraft 1.21.1 (a key binding with its queued presses): only the members the mods call.
package net.minecraft.client;

import net.minecraft.network.chat.Component;

public class KeyMapping {
    private final String name;
    private final int key;
    private int clickCount;

    public KeyMapping(String name, int key, String category) {
        this.name = name;
        this.key = key;
    }

    /** Internal: the mapping's name, e.g. key.bloodtower.lobby. */
    public String getName() {
        return name;
    }

    /** Internal: true if this mapping is bound to the GLFW key code. */
    public boolean matches(int keyCode) {
        return key == keyCode;
    }

    /** Internal: one press of the key, queued until consumed. */
    public void click() {
        clickCount++;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public Component getTranslatedKeyMessage() {
        // Letters and digits show as themselves, as on a keyboard; other keys by their code.
        return Component.literal(key >= 32 && key <= 96 ? String.valueOf((char) key) : "key " + key);
    }
}
