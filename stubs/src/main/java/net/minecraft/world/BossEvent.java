// Stand-in for Minecraft 1.21.1 (a boss bar's state): only the members the mods call.
package net.minecraft.world;

import net.minecraft.network.chat.Component;

public abstract class BossEvent {
    protected Component name;
    protected float progress = 1.0F;
    protected BossBarColor color;

    protected BossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        this.name = name;
        this.color = color;
    }

    // The bar is not drawn; its name, progress and colour are recorded (ServerBossEvent prints them).
    public void setName(Component name) { this.name = name; }
    public void setProgress(float progress) { this.progress = progress; }
    public void setColor(BossBarColor color) { this.color = color; }
    public BossEvent setDarkenScreen(boolean darkenScreen) { return this; }

    public enum BossBarColor { RED, GREEN, YELLOW, PURPLE, WHITE }

    public enum BossBarOverlay { PROGRESS, NOTCHED_10 }
}
