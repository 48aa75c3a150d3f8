// Stand-in for Minecraft 1.21.1 (a server player's game mode holder): only the members the mods call.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

public class ServerPlayerGameMode {
    private GameType gameMode = GameType.SURVIVAL;

    public GameType getGameModeForPlayer() { return gameMode; }

    /** Internal: ServerPlayer.setGameMode changes it. */
    void set(GameType gameMode) { this.gameMode = gameMode; }
}
