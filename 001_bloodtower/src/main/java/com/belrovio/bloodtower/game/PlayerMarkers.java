package com.belrovio.bloodtower.game;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.Team;

import org.jetbrains.annotations.Nullable;

/**
 * Gives every seated player a colored, numbered name tag through one scoreboard
 * team per seat. The teams are removed again with {@link #clear}.
 */
public final class PlayerMarkers {

    /**
     * Team names are this prefix plus the zero-based seat, e.g. seat 0 gives "bt_p0".
     */
    private static final String TEAM_PREFIX = "bt_p";

    /** Available tag colors. */
    private static final ChatFormatting[] PALETTE = {
            ChatFormatting.RED, ChatFormatting.BLUE, ChatFormatting.GREEN, ChatFormatting.YELLOW,
            ChatFormatting.LIGHT_PURPLE, ChatFormatting.AQUA, ChatFormatting.GOLD, ChatFormatting.DARK_GREEN,
            ChatFormatting.DARK_AQUA, ChatFormatting.DARK_PURPLE, ChatFormatting.DARK_RED, ChatFormatting.DARK_BLUE,
            ChatFormatting.WHITE, ChatFormatting.GRAY, ChatFormatting.BLACK,
    };

    private PlayerMarkers() {
    }

    public static List<ChatFormatting> palette() {
        // Returns an unmodifiable list, so callers cannot change PALETTE.
        return List.of(PALETTE);
    }

    /** Assign colors (honoring requests) and (re)build the teams for the current seating. */
    public static void assign(Game game) {
        // Every seated player without a color takes one from free. With more such players than
        // palette colors left, remove(0) throws.
        List<PlayerState> seated = game.playersInSeatOrder();
        List<ChatFormatting> free = new ArrayList<>(List.of(PALETTE));

        // First pass: honor color requests while they're free.
        for (PlayerState p : seated) {
            ChatFormatting wanted = game.colorPreference(p.uuid);
            // remove returns false for a color that is already taken or not in the palette, so
            // that request is dropped.
            if (wanted != null && free.remove(wanted)) {
                p.color = wanted;
            }
        }
        // Second pass: first-come-first-served from what's left.
        for (PlayerState p : seated) {
            if (p.color == null) {
                // Takes the first remaining color in palette order, following seat order.
                p.color = free.remove(0);
            }
        }
        for (PlayerState p : seated) {
            refresh(game, p);
        }
    }

    /** Sync one player's team (color + "[n] name" prefix) to their current state. */
    public static void refresh(Game game, PlayerState state) {
        ServerPlayer sp = game.serverPlayer(state.uuid);
        // Offline players get no team here. Their team is created on a later refresh once they are
        // online.
        if (sp == null) {
            return;
        }
        Scoreboard scoreboard = game.server().getScoreboard();
        String name = TEAM_PREFIX + state.seat;
        PlayerTeam team = scoreboard.getPlayerTeam(name);
        if (team == null) {
            team = scoreboard.addPlayerTeam(name);
        }
        // Invisible team members stay invisible to each other.
        team.setSeeFriendlyInvisibles(false);
        // Falls back to white before colors are assigned.
        ChatFormatting color = state.color == null ? ChatFormatting.WHITE : state.color;
        team.setColor(state.alive ? color : ChatFormatting.DARK_GRAY);
        // The prefix shows the seat counted from 1, e.g. seat 0 gets "[1] ". Dead players are gray
        // with a skull.
        team.setPlayerPrefix(state.alive
                ? Component.literal("[" + (state.seat + 1) + "] ").withStyle(color)
                : Component.literal("☠ [" + (state.seat + 1) + "] ").withStyle(ChatFormatting.DARK_GRAY));
        scoreboard.addPlayerToTeam(sp.getScoreboardName(), team);
    }

    /** Show or hide the name tags of all seated players. */
    public static void setNameTagsVisible(Game game, boolean visible) {
        Scoreboard scoreboard = game.server().getScoreboard();
        var vis = visible ? Team.Visibility.ALWAYS
                : Team.Visibility.NEVER;
        for (PlayerState p : game.playersInSeatOrder()) {
            PlayerTeam team = scoreboard.getPlayerTeam(TEAM_PREFIX + p.seat);
            // Seats whose team was never created are skipped.
            if (team != null) {
                team.setNameTagVisibility(vis);
            }
        }
    }

    public static void clear(MinecraftServer server) {
        Scoreboard scoreboard = server.getScoreboard();
        // Removes only the teams for seats 0 to PALETTE.length - 1.
        for (int seat = 0; seat < PALETTE.length; seat++) {
            PlayerTeam team = scoreboard.getPlayerTeam(TEAM_PREFIX + seat);
            if (team != null) {
                scoreboard.removePlayerTeam(team);
            }
        }
    }

    /** Look up a palette color by its ChatFormatting name. */
    @Nullable
    public static ChatFormatting byName(String name) {
        for (ChatFormatting color : PALETTE) {
            // Matching ignores case. Names outside the palette give null.
            if (color.getName().equalsIgnoreCase(name)) {
                return color;
            }
        }
        return null;
    }
}
