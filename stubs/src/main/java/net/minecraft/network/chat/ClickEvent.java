// Stand-in for Minecraft 1.21.1 (what clicking a chat text does): only the members the mods call.
package net.minecraft.network.chat;

public record ClickEvent(Action action, String value) {
    public enum Action {
        RUN_COMMAND
    }
}
