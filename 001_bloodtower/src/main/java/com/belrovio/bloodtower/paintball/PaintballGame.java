/*
 * Runs one paintball match on the server, moving from LOBBY through SHOP, ROUND and END and back
 * to LOBBY. Players join in the lobby into a join-ordered map. start() drops offline players,
 * reshuffles the teams, snapshots each player's inventory and game mode, and opens the shop.
 * tick() counts ticksLeft down and calls beginPhase at each boundary. During the round it
 * refreshes the paint grid and items, and at a set interval drains or heals each player's life by
 * who owns the ground underfoot, which leads to die and, after a delay, respawn. finish scores by
 * painted cell counts, and cleanup hands back every saved state and tears down the boss bar,
 * scoreboard team, grid and items.
 */
package com.belrovio.bloodtower.paintball;

import com.belrovio.bloodtower.BloodTower;
import com.belrovio.bloodtower.economy.PlayerEconomy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Team;

import org.jetbrains.annotations.Nullable;

/**
 * One running paintball session.
 */
public final class PaintballGame {
    /**
     * Scoreboard team shared by every arena player; addToHiddenTeam creates it with nametags set
     * to NEVER, and cleanup removes the whole team.
     */
    private static final String TEAM_HIDDEN = "bt_paintball_hidden";

    private final MinecraftServer server;
    private final PaintballSettings settings = new PaintballSettings();
    private final Random random = new Random();
    /**
     * Keyed by player UUID; LinkedHashMap keeps join order, so broadcasts, ticks and restores
     * visit players in the order they joined.
     */
    private final Map<UUID, PaintballPlayer> players = new LinkedHashMap<>();
    private final PaintballGrid grid = new PaintballGrid();
    private final PaintballItems items = new PaintballItems(this);

    private PaintballPhase phase = PaintballPhase.LOBBY;
    /**
     * Counts ticks since the last beginPhase; updateBar uses it to rename the round bar once every
     * 20 ticks.
     */
    private int phaseTicks = 0;
    /**
     * Drops by one per tick and stops at zero; each timed phase ends on the tick it reaches zero.
     */
    private int ticksLeft = 0;
    private final UUID host;
    /**
     * Created on first openBar, reused across phases, and set back to null by cleanup.
     */
    @Nullable private ServerBossEvent bar;
    /**
     * Keeps finish from scoring twice; abort also sets it, so a later finish call does nothing.
     */
    private boolean finished = false;

    /**
     * Both timers start at zero and are pre-decremented, so the first round tick fires the ambient
     * refresh and a life tick at once.
     */
    private int ambientTimer = 0;
    private int lifeTickTimer = 0;

    public PaintballGame(MinecraftServer server, ServerPlayer creator) {
        this.server = server;
        this.host = creator.getUUID();
        // The creator joins first with both teams empty (0 <= 0), so the host always starts on
        // RED.
        join(creator);
    }

    public MinecraftServer server() { return server; }
    public PaintballSettings settings() { return settings; }
    public PaintballPhase phase() { return phase; }
    public int ticksLeft() { return ticksLeft; }
    public Random random() { return random; }
    public PaintballGrid grid() { return grid; }
    public PaintballItems items() { return items; }
    public UUID host() { return host; }
    public boolean finished() { return finished; }

    /**
     * Returns a new list, so callers can iterate while players are added or removed.
     */
    public List<PaintballPlayer> players() { return new ArrayList<>(players.values()); }
    @Nullable public PaintballPlayer player(UUID id) { return players.get(id); }
    @Nullable public ServerPlayer serverPlayer(UUID id) {
        return server.getPlayerList().getPlayer(id);
    }
    public ServerLevel level() { return PaintballArenaData.get(server).level(server); }

    public boolean isParticipant(UUID id) { return players.containsKey(id); }

    public List<PaintballPlayer> team(PaintballTeam team) {
        // Filters all players on every call; used for team sizes at join time and in the team
        // announcement.
        return players.values().stream().filter(p -> p.team == team).toList();
    }

    // ---- membership ----

    /** Add a player to the lobby. Returns false once the game has left the
     *  lobby; true if the player is already in. */
    public boolean join(ServerPlayer sp) {
        // The membership check comes before the phase check, so a player already in the game gets
        // true even after the lobby has closed.
        if (players.containsKey(sp.getUUID())) return true;
        if (phase != PaintballPhase.LOBBY) return false;

        // Ties go to RED: with 2 red and 2 blue the newcomer is red, with 3 red and 2 blue they
        // are blue.
        PaintballPlayer p = new PaintballPlayer(sp.getUUID(), sp.getGameProfile().getName());
        // Keep teams balanced as people arrive.
        p.team = team(PaintballTeam.RED).size() <= team(PaintballTeam.BLUE).size()
                ? PaintballTeam.RED : PaintballTeam.BLUE;
        players.put(sp.getUUID(), p);

        broadcast(Component.translatable("bloodtower.paintball.joined", p.name,
                Component.translatable(p.team.key())).withStyle(ChatFormatting.GRAY));
        log("join " + p.name + " -> " + p.team);
        return true;
    }

    public void leave(UUID id) {
        PaintballPlayer p = players.get(id);
        if (p == null) return;
        // Restore runs while the record still exists, giving back the saved inventory and game
        // mode and removing the player from the bar and the hidden team.
        restore(p);
        players.remove(id);
        broadcast(Component.translatable("bloodtower.paintball.left", p.name)
                .withStyle(ChatFormatting.GRAY));
        log("leave " + p.name);
    }

    // ---- lifecycle ----

    /** Validate and start. Returns null on success, an error otherwise. */
    @Nullable
    public Component start() {
        if (phase != PaintballPhase.LOBBY) {
            return Component.translatable("bloodtower.paintball.error.already_started");
        }
        // Only online players count toward minPlayers: with minPlayers 2 and three joined but one
        // offline, two remain and the start goes ahead.
        players.values().removeIf(p -> serverPlayer(p.uuid) == null);
        if (players.size() < settings.minPlayers) {
            return Component.translatable("bloodtower.paintball.error.not_enough",
                    settings.minPlayers);
        }
        // The join-time split is discarded: the list is shuffled and then alternated, so 5 players
        // give 3 red and 2 blue.
        rebalanceTeams();
        for (PaintballPlayer p : players.values()) {
            p.resetForMatch();
            // saveState skips offline players and anyone whose state is already saved.
            saveState(p);
        }
        // Cleared so the end-of-round cell counts start from zero.
        grid.clear();
        beginPhase(PaintballPhase.SHOP);
        return null;
    }

    private void rebalanceTeams() {
        List<PaintballPlayer> pool = new ArrayList<>(players.values());
        Collections.shuffle(pool, random);
        for (int i = 0; i < pool.size(); i++) {
            pool.get(i).team = (i % 2 == 0) ? PaintballTeam.RED : PaintballTeam.BLUE;
        }
    }

    private void beginPhase(PaintballPhase next) {
        phase = next;
        phaseTicks = 0;
        switch (next) {
            case SHOP -> {
                // Each phase length comes from the settings' seconds-to-ticks conversion;
                // updateBar computes the same totals for its progress.
                ticksLeft = settings.ticks(settings.shopSeconds);
                openBar(Component.translatable("bloodtower.paintball.bar.shop"),
                        BossEvent.BossBarColor.YELLOW);
                // enterArena clears inventories, which happens only after start has already saved
                // them.
                for (PaintballPlayer p : players.values()) enterArena(p);
                broadcastTeams();
            }
            case ROUND -> {
                ticksLeft = settings.ticks(settings.roundSeconds);
                openBar(Component.translatable("bloodtower.paintball.bar.round"),
                        BossEvent.BossBarColor.RED);
                for (PaintballPlayer p : players.values()) {
                    // Every player, including offline and dead ones, starts the round alive at
                    // full life.
                    p.life = settings.maxLife;
                    p.alive = true;
                    applyLoadout(p);
                }
                broadcast(Component.translatable("bloodtower.paintball.announce.start")
                        .withStyle(ChatFormatting.RED));
                playToAll(SoundEvents.WITHER_SPAWN, 0.5f, 1.4f);
            }
            case END -> {
                // END uses a fixed 10 passed through the same conversion; updateBar uses the same
                // value as its total.
                ticksLeft = settings.ticks(10);
                openBar(Component.translatable("bloodtower.paintball.bar.end"),
                        BossEvent.BossBarColor.PURPLE);
            }
            case LOBBY -> ticksLeft = 0;
            default -> { }
        }
        log("phase " + next);
        // Menus are refreshed after every phase change, including the return to LOBBY.
        PaintballMenuService.broadcast(server);
    }

    private void broadcastTeams() {
        broadcast(Component.translatable("bloodtower.paintball.announce.teams",
                team(PaintballTeam.RED).size(), team(PaintballTeam.BLUE).size()));
    }

    // ---- per-tick ----

    public void tick() {
        // Counters are updated before the bar and the phase switch, so the bar already shows this
        // tick's remaining time; a 3-tick shop moves to ROUND on its third tick.
        phaseTicks++;
        if (ticksLeft > 0) ticksLeft--;
        updateBar();

        switch (phase) {
            case SHOP -> {
                if (ticksLeft <= 0) beginPhase(PaintballPhase.ROUND);
            }
            case ROUND -> {
                tickRound();
                // The round's work runs before finish on the last tick, so a death on that tick
                // happens before scoring.
                if (ticksLeft <= 0) finish();
            }
            case END -> {
                // cleanup sets the phase to LOBBY, which the switch below ignores.
                if (ticksLeft <= 0) cleanup();
            }
            default -> { }
        }
    }

    private void tickRound() {
        ServerLevel level = level();

        // Ambient refresh of painted cells, a few per pass.
        if (--ambientTimer <= 0) {
            // With an interval of 5, ambient particles are drawn on round ticks 1, 6, 11 and so
            // on.
            ambientTimer = settings.ambientIntervalTicks;
            grid.tickAmbient(level, settings);
        }

        items.tick();

        boolean lifeTick = --lifeTickTimer <= 0;
        // Same countdown as the ambient timer; one flag decides for all players this tick.
        if (lifeTick) lifeTickTimer = settings.lifeTickIntervalTicks;

        for (PaintballPlayer p : players.values()) {
            // These counters drop for every player, dead or offline, and stop at zero.
            if (p.gunCooldown > 0) p.gunCooldown--;
            if (p.shieldTicks > 0) p.shieldTicks--;
            if (p.invulnerableTicks > 0) p.invulnerableTicks--;

            if (!p.alive) {
                // Respawn happens on the tick the counter reaches zero; a delay of 40 respawns the
                // player 40 round ticks after death.
                if (p.respawnTicks > 0 && --p.respawnTicks <= 0) respawn(p);
                continue;
            }

            ServerPlayer sp = serverPlayer(p.uuid);
            // Offline players skip life ticks, so they neither gain nor lose life while away.
            if (sp == null) continue;

            if (lifeTick) {
                applyLifeTick(p, sp);
            }
        }

    }

    /** Life drain / heal from the ground under a player's feet. */
    private void applyLifeTick(PaintballPlayer p, ServerPlayer sp) {
        // Unpainted cells have no owner, so they neither heal nor hurt.
        PaintballTeam owner = grid.ownerAt(sp.position());
        if (owner == p.team) {
            p.life = Math.min(settings.maxLife, p.life + settings.lifeRegenPerTick);
        } else if (owner == p.team.other() && p.shieldTicks <= 0 && p.invulnerableTicks <= 0) {
            // Life can go below zero here; the readout clamps it to zero and the check below
            // treats it as a death.
            p.life -= settings.lifeDamagePerTick;
        }

        // Life readout on the action bar.
        sp.sendSystemMessage(Component.translatable("bloodtower.paintball.life",
                Math.max(0, p.life), settings.maxLife), true);

        if (p.life <= 0) {
            // Credit goes to whoever last painted the cell underfoot; cells last covered by a
            // death splat have no painter, so nobody is credited.
            UUID killer = grid.painterAt(sp.position());
            die(p, killer);
        }
    }

    // ---- combat ----

    /** Eliminate a player, crediting the killer if one is known. */
    public void die(PaintballPlayer p, @Nullable UUID killerId) {
        // A dead player cannot die again before respawning, so a second call does not splat or
        // credit twice.
        if (!p.alive) return;
        ServerPlayer sp = serverPlayer(p.uuid);
        // An offline player's splat lands at their team's spawn.
        Vec3 pos = sp != null ? sp.position() : PaintballArenaData.get(server).spawnFor(server, p.team);

        // A death splat in the enemy colour.
        grid.paint(p.team.other(), pos, settings.deathSplatRadius, null);
        grid.splashAt(level(), pos, settings.deathSplatRadius, p.team.other());
        playToAll(SoundEvents.GENERIC_EXPLODE, 0.6f, 1.2f);

        p.alive = false;
        p.respawnTicks = settings.respawnDelayTicks;
        if (sp != null) {
            sp.setGameMode(GameType.SPECTATOR);
            // Only the live inventory is cleared; the pre-match snapshot stays in the record.
            sp.getInventory().clearContent();
            sp.containerMenu.broadcastChanges();
        }

        PaintballPlayer killer = killerId == null ? null : players.get(killerId);
        // A player who dies on their own paint earns no kill.
        if (killer != null && killer.uuid != p.uuid) killer.kills++;

        broadcast(Component.translatable("bloodtower.paintball.eliminated",
                p.name, killer == null ? "?" : killer.name).withStyle(ChatFormatting.RED));
        log("death " + p.name + " credit=" + (killer == null ? "-" : killer.name));
    }

    private void respawn(PaintballPlayer p) {
        // Life, alive and protection are reset even for offline players, before the early return
        // below.
        p.life = settings.maxLife;
        p.alive = true;
        p.invulnerableTicks = settings.respawnInvulnerabilityTicks;
        ServerPlayer sp = serverPlayer(p.uuid);
        // An offline player only gets life, protection and alive back. On reconnect,
        // onPlayerReconnect gives them the loadout because alive is true.
        if (sp == null) return;
        Vec3 spawn = PaintballArenaData.get(server).spawnFor(server, p.team);
        // Keeps the player's current facing and sends them to their team spawn.
        sp.teleportTo(level(), spawn.x, spawn.y, spawn.z, sp.getYRot(), sp.getXRot());
        sp.setGameMode(GameType.ADVENTURE);
        sp.setHealth(sp.getMaxHealth());
        applyLoadout(p);
        sp.sendSystemMessage(Component.translatable("bloodtower.paintball.respawned"), true);
    }

    // ---- end of round ----

    public void finish() {
        // A second call, or a call after abort, returns here without scoring.
        if (finished) return;
        finished = true;

        int red = grid.count(PaintballTeam.RED);
        int blue = grid.count(PaintballTeam.BLUE);
        // For example red 120 and blue 95 gives RED; equal counts give a null winner, which shows
        // the draw message.
        PaintballTeam winner = red == blue ? null : (red > blue ? PaintballTeam.RED : PaintballTeam.BLUE);

        Component title = winner == null
                ? Component.translatable("bloodtower.paintball.end.draw", red, blue)
                : Component.translatable("bloodtower.paintball.end.win",
                        Component.translatable(winner.key()),
                        Math.max(red, blue), Math.min(red, blue));

        broadcast(title.copy().withStyle(ChatFormatting.BOLD, ChatFormatting.GOLD));
        // Awarding runs before the per-player lines below, which read pointsEarned and the economy
        // balance.
        PaintballScore.award(this, winner, red, blue);

        for (PaintballPlayer p : players.values()) {
            ServerPlayer sp = serverPlayer(p.uuid);
            if (sp != null) {
                sp.sendSystemMessage(Component.translatable("bloodtower.paintball.score.line",
                        p.pointsEarned, PlayerEconomy.get(server).points(p.uuid)));
            }
        }

        playToAll(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, 0.6f, 1.0f);
        log("finish red=" + red + " blue=" + blue);
        // END begins here; tick calls cleanup when its timer runs out.
        beginPhase(PaintballPhase.END);
    }

    // ---- state save/restore ----

    private void saveState(PaintballPlayer p) {
        ServerPlayer sp = serverPlayer(p.uuid);
        // Only the first snapshot is kept, so an arena loadout can never overwrite the player's
        // own items.
        if (sp == null || p.stateSaved) return;
        p.savedGameMode = sp.gameMode.getGameModeForPlayer();
        p.savedInventory.clear();
        for (int i = 0; i < sp.getInventory().getContainerSize(); i++) {
            // Each stack is copied so later changes to the inventory do not alter the snapshot.
            p.savedInventory.add(sp.getInventory().getItem(i).copy());
        }
        p.stateSaved = true;
    }

    public void restore(PaintballPlayer p) {
        ServerPlayer sp = serverPlayer(p.uuid);
        if (sp != null) {
            sp.setInvulnerable(false);
            // Without a snapshot, only vanilla damage is switched back on and the player is
            // removed from the team and bar.
            if (p.stateSaved) {
                sp.getInventory().clearContent();
                // Bounded by both sizes, so a snapshot and an inventory of different lengths
                // cannot overrun either.
                for (int i = 0; i < p.savedInventory.size()
                        && i < sp.getInventory().getContainerSize(); i++) {
                    sp.getInventory().setItem(i, p.savedInventory.get(i));
                }
                sp.setGameMode(p.savedGameMode);
                sp.containerMenu.broadcastChanges();
            }
            removeFromHiddenTeam(sp);
            if (bar != null) bar.removePlayer(sp);
        }
        // Cleared even when the player is offline, so a later restore leaves their inventory
        // alone.
        p.savedInventory.clear();
        p.stateSaved = false;
    }

    private void enterArena(PaintballPlayer p) {
        ServerPlayer sp = serverPlayer(p.uuid);
        if (sp == null) return;
        sp.setGameMode(GameType.ADVENTURE);
        sp.getInventory().clearContent();
        sp.setHealth(sp.getMaxHealth());
        // Vanilla damage stays off while in the arena.
        sp.setInvulnerable(true);
        // Hides the player's nametag from the others.
        addToHiddenTeam(sp);
        Vec3 spawn = PaintballArenaData.get(server).spawnFor(server, p.team);
        sp.teleportTo(level(), spawn.x, spawn.y, spawn.z, sp.getYRot(), sp.getXRot());
    }

    public void applyLoadout(PaintballPlayer p) {
        ServerPlayer sp = serverPlayer(p.uuid);
        if (sp == null) return;
        // The inventory is rebuilt from scratch: the gun first, then each loadout item from slot 1
        // in list order, with its current charges.
        sp.getInventory().clearContent();
        // The gun always goes in the first slot.
        sp.getInventory().setItem(0, PaintballItems.gunStack());
        int slot = 1;
        for (PaintballShopItem item : p.loadout) {
            sp.getInventory().setItem(slot++, PaintballItems.stackFor(item, p.chargesOf(item)));
        }
        sp.containerMenu.broadcastChanges();
    }

    // ---- hidden teams (no nametags) ----

    private void addToHiddenTeam(ServerPlayer sp) {
        ServerScoreboard board = server.getScoreboard();
        PlayerTeam team = board.getPlayerTeam(TEAM_HIDDEN);
        // Created on first use, with nametags set to NEVER.
        if (team == null) {
            team = board.addPlayerTeam(TEAM_HIDDEN);
            team.setNameTagVisibility(Team.Visibility.NEVER);
        }
        board.addPlayerToTeam(sp.getScoreboardName(), team);
    }

    private void removeFromHiddenTeam(ServerPlayer sp) {
        ServerScoreboard board = server.getScoreboard();
        PlayerTeam team = board.getPlayerTeam(TEAM_HIDDEN);
        // Removes the player only if they are on the team.
        if (team != null && team.getPlayers().contains(sp.getScoreboardName())) {
            board.removePlayerFromTeam(sp.getScoreboardName(), team);
        }
    }

    // ---- boss bar ----

    private void openBar(Component title, BossEvent.BossBarColor color) {
        // The bar is reused across phases; only its name and colour change.
        if (bar == null) {
            bar = new ServerBossEvent(title, color, BossEvent.BossBarOverlay.PROGRESS);
        }
        bar.setName(title);
        bar.setColor(color);
        for (PaintballPlayer p : players.values()) {
            ServerPlayer sp = serverPlayer(p.uuid);
            // Offline players are skipped; onPlayerReconnect adds them when they return.
            if (sp != null) bar.addPlayer(sp);
        }
    }

    private void updateBar() {
        if (bar == null) return;
        int total = switch (phase) {
            case SHOP -> settings.ticks(settings.shopSeconds);
            case ROUND -> settings.ticks(settings.roundSeconds);
            case END -> settings.ticks(10);
            default -> 1;
        };
        // Progress is ticksLeft over the phase total, clamped to 0–1: 150 left of 600 gives 0.25.
        // Math.max(1, total) avoids dividing by zero.
        bar.setProgress(Math.max(0f, Math.min(1f, (float) ticksLeft / Math.max(1, total))));
        // Renamed once a second; ticksLeft / 20 uses integer division, so 619 ticks show as 30
        // seconds.
        if (phase == PaintballPhase.ROUND && phaseTicks % 20 == 0) {
            bar.setName(Component.translatable("bloodtower.paintball.bar.round_live",
                    ticksLeft / 20, grid.count(PaintballTeam.RED), grid.count(PaintballTeam.BLUE)));
        }
    }

    // ---- teardown ----

    /** Leave a clean arena behind. Safe from any phase. */
    public void cleanup() {
        for (PaintballPlayer p : players.values()) {
            // Every participant gets their saved state back before the shared state is cleared.
            restore(p);
        }
        grid.clear();
        items.clear();
        if (bar != null) {
            bar.removeAllPlayers();
            bar.setVisible(false);
            // Nulled so the next openBar builds a fresh bar.
            bar = null;
        }
        ServerScoreboard board = server.getScoreboard();
        PlayerTeam team = board.getPlayerTeam(TEAM_HIDDEN);
        // Removing the whole team drops anyone still on it.
        if (team != null) board.removePlayerTeam(team);
        phase = PaintballPhase.LOBBY;
        PaintballManager.clear(this);
        log("cleanup");
        PaintballMenuService.broadcast(server);
    }

    public void abort() {
        // Set before cleanup so a later finish cannot score the aborted match.
        finished = true;
        broadcast(Component.translatable("bloodtower.paintball.aborted").withStyle(ChatFormatting.GRAY));
        cleanup();
    }

    // ---- messaging ----

    public void broadcast(Component message) {
        for (PaintballPlayer p : players.values()) {
            ServerPlayer sp = serverPlayer(p.uuid);
            if (sp != null) sp.sendSystemMessage(message);
        }
    }

    public void playToAll(SoundEvent sound, float volume, float pitch) {
        for (PaintballPlayer p : players.values()) {
            ServerPlayer sp = serverPlayer(p.uuid);
            // The sound plays only to each online participant, on the MASTER channel.
            if (sp != null) sp.playNotifySound(sound, SoundSource.MASTER, volume, pitch);
        }
    }

    public void playToAll(Holder<SoundEvent> sound, float volume, float pitch) {
        // Unwraps the holder and delegates to the overload above.
        playToAll(sound.value(), volume, pitch);
    }

    public void log(String message) {
        // Logs only when verbose is on.
        if (settings.verbose) BloodTower.LOGGER.info("[paintball] {}", message);
    }

    // ---- reconnect handling ----

    public void onPlayerReconnect(ServerPlayer sp) {
        PaintballPlayer p = players.get(sp.getUUID());
        if (p == null) return;
        // Refreshes the stored name from the current profile.
        p.name = sp.getGameProfile().getName();
        if (bar != null) bar.addPlayer(sp);
        // The state was handed back on disconnect; save it again before the
        // game takes over the inventory (in the shop, before the round's loadout does).
        if (phase.inGame() || phase == PaintballPhase.SHOP) saveState(p);
        // A dead player gets nothing here; respawn later gives them the loadout.
        if (phase.inGame() && p.alive) {
            sp.setGameMode(GameType.ADVENTURE);
            sp.setInvulnerable(true);
            addToHiddenTeam(sp);
            applyLoadout(p);
        }
    }

    /**
     * The record stays in the map after the player disconnects, so onPlayerReconnect can resume
     * them; only their saved state is handed back here.
     */
    public void onPlayerDisconnect(ServerPlayer sp) {
        PaintballPlayer p = players.get(sp.getUUID());
        if (p == null) return;
        // Hand the saved state back before the player leaves.
        sp.setInvulnerable(false);
        restore(p);
    }

    /**
     * Negative values are clamped to zero, which ends the current phase on the next tick.
     */
    public void debugSetTicksLeft(int ticks) { ticksLeft = Math.max(0, ticks); }
}
