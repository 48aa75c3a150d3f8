// Stand-in for Minecraft 1.21.1 (the scoreboard's teams): only the members the mods call.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Keeps teams by name in creation order and each player's single team, updating both maps on every
 * join or leave.
 */
public class Scoreboard {
    private final Map<String, PlayerTeam> teams = new LinkedHashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();

    @Nullable
    public PlayerTeam getPlayerTeam(String name) {
        return teams.get(name);
    }

    /** Internal (console): the team the player is on, or null. */
    @Nullable
    public PlayerTeam getPlayersTeam(String player) {
        return teamsByPlayer.get(player);
    }

    public PlayerTeam addPlayerTeam(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        PlayerTeam team = new PlayerTeam(name);
        teams.put(name, team);
        return team;
    }

    public void removePlayerTeam(PlayerTeam team) {
        teams.remove(team.getName());
        for (String player : team.getPlayers()) teamsByPlayer.remove(player);
        team.players.clear();
    }

    public boolean addPlayerToTeam(String player, PlayerTeam team) {
        PlayerTeam old = teamsByPlayer.get(player);
        // Rejoining the same team returns false unchanged, where Minecraft removes and re-adds the
        // player, returning true.
        if (old == team) return false;
        if (old != null) removePlayerFromTeam(player, old);
        teamsByPlayer.put(player, team);
        return team.players.add(player);
    }

    public void removePlayerFromTeam(String player, PlayerTeam team) {
        if (teamsByPlayer.get(player) != team) {
            throw new IllegalStateException("Player is either on another team or not on any team. Cannot remove from team '" + team.getName() + "'.");
        }
        teamsByPlayer.remove(player);
        team.players.remove(player);
    }
}
