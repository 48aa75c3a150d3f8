// Stand-in for Minecraft 1.21.1 (a boss bar's state): only the members the mods call.
package net.minecraft.world;

import net.minecraft.network.chat.Component;

public abstract class BossEvent {
    protected Component name;

    protected BossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        this.name = name;
    }

    // Only the name is shown (ServerBossEvent prints it); the bar's look is not drawn.
    public void setName(Component name) { this.name = name; }
    public void setProgress(float progress) {}
    public void setColor(BossBarColor color) {}
    public BossEvent setDarkenScreen(boolean darkenScreen) { return this; }

    public enum BossBarColor { RED, GREEN, YELLOW, PURPLE, WHITE }

    public enum BossBarOverlay { PROGRESS, NOTCHED_10 }
}
