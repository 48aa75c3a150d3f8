// Stand-in for Minecraft 1.21.1 (a named scoreboard team): only the members the mods call.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

public class PlayerTeam extends Team {
    private final String name;
    final Set<String> players = new LinkedHashSet<>();

    public PlayerTeam(String name) {
        this.name = name;
    }

    public String getName() { return name; }
    public Collection<String> getPlayers() { return players; }

    // The team's look only shows on a rendered name tag, which the stand-in does not draw.
    public void setColor(ChatFormatting color) {}
    public void setNameTagVisibility(Visibility visibility) {}
    public void setPlayerPrefix(Component prefix) {}
    public void setSeeFriendlyInvisibles(boolean see) {}
}
