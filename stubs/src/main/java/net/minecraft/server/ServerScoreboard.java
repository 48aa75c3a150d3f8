// Stand-in for Minecraft 1.21.1 (the server's scoreboard): only the members the mods call.
package net.minecraft.server;

import net.minecraft.world.scores.Scoreboard;

public class ServerScoreboard extends Scoreboard {
}
