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
    private ChatFormatting color;
    private Visibility nameTagVisibility = Visibility.ALWAYS;
    private Component playerPrefix = Component.empty();
    private boolean seeFriendlyInvisibles = true;

    public PlayerTeam(String name) {
        this.name = name;
    }

    public String getName() { return name; }
    public Collection<String> getPlayers() { return players; }

    // The team's look only shows on a rendered name tag, which the stand-in does not draw: it is recorded and printed.
    public void setColor(ChatFormatting color) { this.color = color; }
    public void setNameTagVisibility(Visibility visibility) { this.nameTagVisibility = visibility; }
    public void setPlayerPrefix(Component prefix) { this.playerPrefix = prefix; }
    public void setSeeFriendlyInvisibles(boolean see) { this.seeFriendlyInvisibles = see; }

    @Override
    public String toString() {
        return name + " colour " + (color == null ? "none" : color.getName()) + " name tags " + nameTagVisibility
                + " prefix \"" + playerPrefix.getString() + "\" sees friendly invisibles " + seeFriendlyInvisibles;
    }
}
