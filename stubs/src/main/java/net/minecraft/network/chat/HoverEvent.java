// Stand-in for Minecraft 1.21.1 (what hovering a chat text shows): only the members the mods call.
package net.minecraft.network.chat;

public class HoverEvent {
    private final Action<?> action;
    private final Object value;

    public <T> HoverEvent(Action<T> action, T value) {
        this.action = action;
        this.value = value;
    }

    /** Internal: the text shown, or null for another action. */
    public Component text() {
        return action == Action.SHOW_TEXT ? (Component) value : null;
    }

    public static final class Action<T> {
        public static final Action<Component> SHOW_TEXT = new Action<>();
    }
}
