// Stand-in for Minecraft 1.21.1 (a scoreboard team): only the members the mods call.
package net.minecraft.world.scores;

public abstract class Team {
    public enum Visibility { ALWAYS, NEVER }
}
