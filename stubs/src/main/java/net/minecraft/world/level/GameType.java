// Stand-in for Minecraft 1.21.1 (a player's game mode): only the members the mods call.
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;
}
