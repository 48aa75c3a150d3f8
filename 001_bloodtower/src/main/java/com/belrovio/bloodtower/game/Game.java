/*
 * Runs one match from lobby to cleanup. Lobby methods collect seats, colour wishes and a role
 * draft. start() shuffles seats, deals roles and opens the role reveal. tick() then drives a
 * shared countdown, periodic client syncs and the night leash, while beginPhase() applies each
 * phase's world and player side effects. The vote, night, death, storyteller and conclave services
 * are built with this Game and use public hooks such as onNightFinished(), markExecuted(),
 * recordDemonVictim(), checkWin() and endGame(). Once the ended flag is set, only the END
 * transition can still run. Most messages, titles, sounds and sync payloads go out through
 * forEachParticipant.
 */
package com.belrovio.bloodtower.game;

import com.belrovio.bloodtower.BloodTower;
import com.belrovio.bloodtower.conclave.ClueManager;
import com.belrovio.bloodtower.conclave.ConclaveState;
import com.belrovio.bloodtower.game.day.VoteManager;
import com.belrovio.bloodtower.game.night.NightEngine;
import com.belrovio.bloodtower.game.prompt.PromptService;
import com.belrovio.bloodtower.game.setup.RoleDistributor;
import com.belrovio.bloodtower.game.storyteller.StorytellerService;
import com.belrovio.bloodtower.net.DayActionPayload;
import com.belrovio.bloodtower.net.GameEndPayload;
import com.belrovio.bloodtower.net.GameStateSyncPayload;
import com.belrovio.bloodtower.net.GrimoirePayload;
import com.belrovio.bloodtower.net.RoleRevealPayload;
import com.belrovio.bloodtower.role.Role;
import com.belrovio.bloodtower.role.RoleType;
import com.belrovio.bloodtower.role.Roles;
import com.belrovio.bloodtower.zone.ZoneData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundTabListPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * One running match of Blood Tower. Owns the lifecycle: lobby &rarr; role reveal
 * &rarr; alternating nights (driven by {@link NightEngine}) and timed days
 * &rarr; win &rarr; cleanup.
 */
public final class Game {
    private final MinecraftServer server;
    private final GameSettings settings = new GameSettings();
    /**
     * Kept apart from storytellerId: setStoryteller can replace or clear the storyteller, and
     * simulated matches use a random creator id that belongs to no online player.
     */
    private final UUID creatorId;
    /**
     * Null means the match runs without a storyteller. While set, this id is kept out of the
     * lobby, because join refuses it and setStoryteller removes it.
     */
    @Nullable private UUID storytellerId;
    /**
     * Players in join order, capped at GameSettings.MAX_PLAYERS. start() shuffles a copy of this
     * list into seats, and the list itself is left in place afterwards.
     */
    private final List<UUID> lobby = new ArrayList<>();
    /**
     * Names are captured at join time so start() can label seats without an online player. Ids
     * missing here are seated as "?".
     */
    private final Map<UUID, String> knownNames = new HashMap<>();
    /** Per-player token color wishes; each color can be held by only one player. */
    private final Map<UUID, ChatFormatting> colorWishes = new HashMap<>();
    /**
     * Role ids pinned for this match. Empty = auto-deal; when non-empty, {@link #start()}
     * passes these roles to {@link RoleDistributor}.
     */
    private final List<String> composition = new ArrayList<>();
    /**
     * Insertion order is seat order, because start() inserts the shuffled ids with seat index 0,
     * 1, 2 and so on. playersInSeatOrder() and every per-player loop rely on this. The map is
     * empty until start().
     */
    private final Map<UUID, PlayerState> players = new LinkedHashMap<>();

    private GamePhase phase = GamePhase.LOBBY;
    /**
     * Incremented at each DAWN, so the day after the first night is day 1.
     */
    private int dayNumber = 0;
    /**
     * Remaining ticks of the current phase timer. -1 marks an untimed phase, such as the lobby or
     * a night, so tick() leaves it alone. When a countdown reaches 0, onPhaseTimeout() fires.
     */
    private int phaseTicks = -1;
    /**
     * While true, tick() returns at once, so timers, prompts, syncs and the leash all freeze.
     */
    private boolean paused = false;
    /**
     * Set by endGame() or abort(). Afterwards beginPhase() accepts only END, and checkWin() and
     * endGame() return early.
     */
    private boolean ended = false;

    /**
     * The services below are created once per match and share this Game's state. Only the prompt
     * service receives the server instead of the Game.
     */
    private final PromptService prompts;
    private final StorytellerService storyteller;
    private final NightEngine night;
    private final VoteManager votes;
    private final DeathService deaths;
    private final ConclaveState conclave;

    /**
     * One random source serves seating, role dealing, bluffs, the red herring and bot behaviour.
     */
    private final RandomSource random = RandomSource.create();
    private boolean simulated = false;

    /** Bluff roles dealt to the Demon at the start of the match. */
    private List<Role> demonBluffs = List.of();

    /** Execution bookkeeping for the current day. */
    @Nullable private PlayerState lastExecuted;
    /**
     * Reset at every dawn and set by markExecuted(). resolveDusk() executes the player on the
     * block only while this is still false.
     */
    private boolean executionHappenedToday = false;
    /** Player still owed a promotion notice, if any. */
    @Nullable private UUID pendingPromotionNotice;
    /** The Demon's victim of the current night, cleared when a night begins. */
    @Nullable private PlayerState demonVictimTonight;

    /**
     * Counts ticks up to 20. At the standard 20 server ticks per second, the HUD, grimoire and
     * death markers refresh about once a second.
     */
    private int syncCooldown = 0;

    /**
     * The creator starts as storyteller, not as a seated player. They must be replaced through
     * setStoryteller to play, and join() refuses them while they hold the role.
     */
    public Game(MinecraftServer server, ServerPlayer creator) {
        this(server, creator.getUUID(), creator.getGameProfile().getName());
        this.storytellerId = creator.getUUID();
    }

    /**
     * Every service is constructed here, before any lobby activity. The creator's name is recorded
     * so messages can name them even though they are not in the lobby.
     */
    private Game(MinecraftServer server, UUID creatorId, String creatorName) {
        this.server = server;
        this.creatorId = creatorId;
        this.prompts = new PromptService(server);
        this.storyteller = new StorytellerService(this);
        this.night = new NightEngine(this);
        this.votes = new VoteManager(this);
        this.deaths = new DeathService(this);
        this.conclave = new ConclaveState(this);
        this.knownNames.put(creatorId, creatorName);
    }

    /** Match with generated bot players, no storyteller and shortened timers. */
    public static Game simulated(MinecraftServer server, int playerCount) {
        // The "Console" creator gets a random id and never joins the lobby.
        var game = new Game(server, UUID.randomUUID(), "Console");
        game.simulated = true;
        game.storytellerId = null;
        // Bots get random UUIDs that match no online player. serverPlayer() returns null for them,
        // so teleports, effects and messages skip them. For example, playerCount 7 gives Bot1 to
        // Bot7.
        for (int i = 0; i < playerCount; i++) {
            UUID id = UUID.randomUUID();
            game.lobby.add(id);
            game.knownNames.put(id, "Bot" + (i + 1));
        }
        // Shrink the timers so a simulated match runs quickly.
        game.settings.roleRevealSeconds = 2;
        game.settings.dawnSeconds = 1;
        game.settings.dayDiscussionSeconds = 2;
        game.settings.nominationsSeconds = 2;
        game.settings.debateSeconds = 1;
        game.settings.voteSecondsPerPlayer = 1;
        game.settings.nightActionSeconds = 1;
        game.settings.infoAckSeconds = 1;
        game.settings.stDecisionSeconds = 1;
        game.settings.duskSeconds = 1;
        game.settings.endSeconds = 2;
        return game;
    }

    // --------------------------------------------------------------------------
    // Getters
    // --------------------------------------------------------------------------

    public MinecraftServer server() { return server; }
    public GameSettings settings() { return settings; }
    public PromptService prompts() { return prompts; }
    public StorytellerService storyteller() { return storyteller; }
    public NightEngine night() { return night; }
    public VoteManager votes() { return votes; }
    public DeathService deaths() { return deaths; }
    public ConclaveState conclave() { return conclave; }
    public RandomSource random() { return random; }
    public GamePhase phase() { return phase; }
    public int dayNumber() { return dayNumber; }
    public UUID creatorId() { return creatorId; }

    @Nullable
    public UUID storytellerUuid() { return storytellerId; }

    /**
     * Returns an immutable snapshot in seat order, so callers cannot change the roster.
     */
    public List<PlayerState> playersInSeatOrder() {
        return List.copyOf(players.values());
    }

    @Nullable
    public PlayerState player(UUID id) { return players.get(id); }

    @Nullable
    public ServerPlayer serverPlayer(UUID id) { return server.getPlayerList().getPlayer(id); }

    /**
     * Counts living seated players only. Lobby members and the storyteller are not part of
     * players.
     */
    public int aliveCount() {
        return (int) players.values().stream().filter(p -> p.alive).count();
    }

    /**
     * Covers seated players, lobby members (including unseated ones) and the storyteller. When no
     * storyteller is set, id.equals(null) is false.
     */
    public boolean isParticipant(UUID id) {
        return players.containsKey(id) || lobby.contains(id) || id.equals(storytellerId);
    }

    public boolean isStoryteller(UUID id) { return id.equals(storytellerId); }

    // --------------------------------------------------------------------------
    // Token colors + composition drafting (lobby only)
    // --------------------------------------------------------------------------

    /** This player's token color wish, or null if none. */
    @Nullable
    public ChatFormatting colorPreference(UUID id) { return colorWishes.get(id); }

    /** The current composition draft as role ids — empty means auto-deal mode. */
    public List<String> composition() { return List.copyOf(composition); }

    /**
     * Toggles a role in the draft. Null when not in the lobby or the role is unknown;
     * otherwise true if the role was added, false if it was removed.
     */
    @Nullable
    public Boolean toggleComposition(String roleId) {
        // A null result signals rejection, which keeps it distinct from false for a removal. For
        // example, with a draft of [imp], toggling imp removes it and returns false, and toggling
        // it again appends it and returns true.
        if (phase != GamePhase.LOBBY || Roles.byId(roleId) == null) return null;
        if (composition.remove(roleId)) return false;
        composition.add(roleId);
        return true;
    }

    /** Replaces the whole draft, skipping unknown and duplicate role ids. */
    public void setComposition(List<String> roleIds) {
        // Order follows the input, keeping each id's first occurrence. For example, [monk,
        // unknown, monk, imp] becomes [monk, imp]. Outside the lobby the draft is left untouched.
        if (phase != GamePhase.LOBBY) return;
        composition.clear();
        for (String id : roleIds) {
            if (Roles.byId(id) != null && !composition.contains(id)) composition.add(id);
        }
    }

    /** @return false outside the lobby or if another player already holds that color. */
    public boolean requestColor(UUID id, ChatFormatting color) {
        // Linear scan for a clash. Re-requesting one's own colour passes because the player's own
        // entry is skipped. For example, if A holds RED and B asks for RED, B is refused. If A
        // then asks for BLUE, put() replaces A's wish and frees RED.
        if (phase != GamePhase.LOBBY) return false;
        for (var e : colorWishes.entrySet()) {
            if (e.getValue() == color && !e.getKey().equals(id)) return false;
        }
        colorWishes.put(id, color);
        return true;
    }

    /** Bluff roles dealt to the Demon at role distribution. */
    public List<Role> demonBluffs() { return demonBluffs; }

    @Nullable
    public PlayerState lastExecuted() { return lastExecuted; }

    /**
     * Also stops resolveDusk() from executing the player on the block later the same day.
     * lastExecuted stays set until the next dawn.
     */
    public void markExecuted(PlayerState p) {
        lastExecuted = p;
        executionHappenedToday = true;
    }

    /**
     * Cleared at the start of every night in beginPhase().
     */
    public void recordDemonVictim(PlayerState p) { demonVictimTonight = p; }

    @Nullable
    public PlayerState demonVictimTonight() { return demonVictimTonight; }

    /**
     * Only one pending notice is held at a time, so setting a new id drops any earlier one.
     */
    public void setPendingPromotionNotice(UUID id) { pendingPromotionNotice = id; }
    public boolean hasPendingPromotionNotice(UUID id) { return id.equals(pendingPromotionNotice); }

    /**
     * Unlike consumePendingPromotionNotice, this does not report whether a notice was waiting.
     */
    public void clearPendingPromotionNotice(UUID id) {
        if (id.equals(pendingPromotionNotice)) pendingPromotionNotice = null;
    }

    /**
     * Returns true at most once per notice, because it clears the slot when it matches.
     */
    public boolean consumePendingPromotionNotice(UUID id) {
        if (id.equals(pendingPromotionNotice)) {
            pendingPromotionNotice = null;
            return true;
        }
        return false;
    }

    public boolean isSimulated() { return simulated; }

    public boolean isPaused() { return paused; }

    /**
     * The announcement is broadcast even if the value does not change.
     */
    public void setPaused(boolean value) {
        paused = value;
        broadcastKey(paused ? "bloodtower.announce.paused" : "bloodtower.announce.resumed");
    }

    // --------------------------------------------------------------------------
    // Lobby membership
    // --------------------------------------------------------------------------

    /** @return false if the game already started, the player already joined or the lobby is full. */
    public boolean join(ServerPlayer player) {
        // Joining is only possible in the lobby.
        if (phase != GamePhase.LOBBY) return false;
        UUID id = player.getUUID();
        // The storyteller cannot also take a seat.
        if (lobby.contains(id) || id.equals(storytellerId)) return false;
        // The cap is checked before adding, so the lobby never exceeds MAX_PLAYERS through join().
        if (lobby.size() >= GameSettings.MAX_PLAYERS) return false;
        lobby.add(id);
        knownNames.put(id, player.getGameProfile().getName());
        broadcastKey("bloodtower.lobby.joined", player.getGameProfile().getName(), lobby.size());
        return true;
    }

    /**
     * Leaving is possible only in the lobby. Once seated, a player cannot leave through this
     * method.
     */
    public boolean leave(ServerPlayer player) {
        if (phase != GamePhase.LOBBY) return false;
        boolean removed = lobby.remove(player.getUUID());
        if (removed) {
            // The colour wish goes with the seat, so another player may take the colour.
            colorWishes.remove(player.getUUID());
            broadcastKey("bloodtower.lobby.left", player.getGameProfile().getName(), lobby.size());
        }
        return removed;
    }

    public List<UUID> lobbyRoster() {
        return List.copyOf(lobby);
    }

    /**
     * Passing null disables the storyteller and leaves the lobby and colour wishes as they are.
     */
    public void setStoryteller(@Nullable ServerPlayer player) {
        if (phase != GamePhase.LOBBY) return;
        if (player == null) {
            storytellerId = null;
            broadcastKey("bloodtower.lobby.st_disabled");
            return;
        }
        this.storytellerId = player.getUUID();
        // The new storyteller gives up any lobby seat and colour wish, which keeps them out of
        // seating and the colour clash check.
        lobby.remove(player.getUUID());
        colorWishes.remove(player.getUUID());
        knownNames.put(player.getUUID(), player.getGameProfile().getName());
        broadcastKey("bloodtower.lobby.st_set", player.getGameProfile().getName());
    }

    // --------------------------------------------------------------------------
    // Game start
    // --------------------------------------------------------------------------

    /** @return null on success, or a translatable error component. */
    @Nullable
    public Component start() {
        // start() runs at most once, because beginPhase moves the phase away from LOBBY before
        // returning.
        if (phase != GamePhase.LOBBY) return Component.translatable("bloodtower.error.already_started");
        // For example, with 3 players below a minimum of 5, this returns the player_count error
        // with args (3, MIN_PLAYERS, MAX_PLAYERS) and the phase stays LOBBY.
        if (lobby.size() < GameSettings.MIN_PLAYERS || lobby.size() > GameSettings.MAX_PLAYERS) {
            return Component.translatable("bloodtower.error.player_count", lobby.size(),
                    GameSettings.MIN_PLAYERS, GameSettings.MAX_PLAYERS);
        }

        // The lobby copy is shuffled, not the lobby itself. Collections.shuffle needs a
        // java.util.Random, so one is seeded from the match's RandomSource.
        List<UUID> seatOrder = new ArrayList<>(lobby);
        Collections.shuffle(seatOrder, new Random(random.nextLong()));
        // Resets any earlier roster before seating.
        players.clear();
        for (int i = 0; i < seatOrder.size(); i++) {
            UUID id = seatOrder.get(i);
            // The seat index is the position after the shuffle, so seat numbers run 0 to size-1 in
            // the map's iteration order.
            players.put(id, new PlayerState(id, knownNames.getOrDefault(id, "?"), i));
        }
        // A mutable list of the seated PlayerState objects. The distributor and bluff helpers work
        // on these same objects.
        List<PlayerState> seated = new ArrayList<>(players.values());

        // Assign per-player markers now that seats are known.
        PlayerMarkers.assign(this);

        // Deal the roles, using the pinned composition if there is one.
        List<Role> pinned = new ArrayList<>();
        // Ids that no longer resolve to a role are skipped. An empty result means automatic
        // dealing.
        for (String id : composition) {
            Role r = Roles.byId(id);
            if (r != null) pinned.add(r);
        }
        // The conclave investigation flag and the pinned roles both shape the deal. Roles are
        // assigned on the PlayerState objects in seated.
        RoleDistributor.distribute(seated, random, settings.conclave.investigationActive(), pinned);
        if (!pinned.isEmpty()) {
            // Report how many of the pinned roles actually ended up in the cast.
            long kept = seated.stream().filter(p -> pinned.contains(p.realRole)).count();
            // For example, if 5 roles were pinned and 4 of them appear as someone's real role,
            // this broadcasts (4, 5).
            broadcastKey("bloodtower.comp.applied", kept, pinned.size());
        }

        // The Demon's bluffs and an optional red herring.
        demonBluffs = RoleDistributor.pickDemonBluffs(seated, random);
        // The helper may return null, and then nobody is flagged.
        PlayerState herring = RoleDistributor.pickDefaultRedHerring(seated, random);
        if (herring != null) herring.redHerring = true;

        // Warn when fewer rooms are configured than there are players.
        ZoneData zones = ZoneData.get(server);
        // No warning is given when no night spots are configured at all. For example, 6 night
        // spots with 8 seated players and no matching houses broadcasts (6, 8).
        if (!zones.nightSpots.isEmpty() && !zones.hasHouses(seated.size())) {
            broadcastKey("bloodtower.warn.not_enough_rooms",
                    zones.nightSpots.size(), seated.size());
        }
        // Only simulated matches log the full cast, as name=roleId pairs separated by commas.
        if (simulated) {
            BloodTower.LOGGER.info("[sim] cast: {}", seated.stream()
                    .map(p -> p.name + "=" + p.realRole.id())
                    .reduce((a, b) -> a + ", " + b).orElse("-"));
        }
        // The role reveal sets its own timer. A null return is the success signal for callers.
        beginPhase(GamePhase.ROLE_REVEAL);
        return null;
    }

    // --------------------------------------------------------------------------
    // Tick
    // --------------------------------------------------------------------------

    public void tick() {
        // Nothing advances in the lobby or while paused, including the phase countdown.
        if (phase == GamePhase.LOBBY || paused) return;

        // These services are ticked every tick in every running phase, before any early return
        // below.
        prompts.tick();
        conclave.tick();
        votes.tickDock();
        // At night everyone is kept near their night spot.
        if (phase.isNight()) tickNightLeash();

        // Every 20th tick the client state, grimoire and death markers are refreshed. These
        // refreshes also run during votes.
        if (++syncCooldown >= 20) {
            syncCooldown = 0;
            syncAll();
            syncGrimoireToStoryteller();
            tickDeathMarkers();
        }

        // While a vote runs, only the vote manager ticks. Bots and the phase countdown are
        // skipped, so the nominations timer stands still until the vote ends.
        if (phase == GamePhase.NOMINATIONS && votes.busy()) {
            votes.tick();
            return;
        }

        // Bots act before the countdown, so a bot action can still land on the tick the phase
        // times out.
        if (simulated) tickBots();

        // Untimed phases hold -1 and are skipped. For example, phaseTicks 40 reaches 0 after 40
        // unpaused ticks, and the timeout fires on that tick.
        if (phaseTicks > 0) {
            phaseTicks--;
            if (phaseTicks == 0) onPhaseTimeout();
        }
    }

    /**
     * Teleports any non-Prowler who strays beyond the leash distance back to their
     * night spot and tells them to stay home.
     */
    private void tickNightLeash() {
        // Repeats the caller's night check, so a direct call outside a night does nothing.
        if (!phase.isNight()) return;
        ZoneData zones = ZoneData.get(server);
        ServerLevel level = zones.level(server);
        int total = players.size();
        // The leash is at least 1 block, and squared distances are compared to avoid a square
        // root. For example, with a leash of 6, a player 7 blocks away (49 > 36) is pulled back.
        double leash = Math.max(1, settings.nightLeashBlocks);
        for (PlayerState p : players.values()) {
            if (conclave.prowl().isProwler(p.uuid)) continue; // the Prowler may roam
            ServerPlayer sp = serverPlayer(p.uuid);
            if (sp == null) continue;
            // The home spot uses the same choice as teleportAllToNightSpots, so the leash pulls
            // players back to where the night sent them.
            Vec3 home = settings.conclave.enabled
                    ? zones.houseSpot(server, p.seat, total) : zones.nightSpot(p.seat);
            // Players with no configured home spot are never leashed.
            if (home == null || sp.position().distanceToSqr(home) <= leash * leash) continue;
            sp.teleportTo(level, home.x, home.y, home.z, sp.getYRot(), sp.getXRot());
            sp.sendSystemMessage(Component.translatable("bloodtower.night.stay_home"), true);
        }
    }

    /** Outside the night, marks dead players with a glow and soul particles. */
    private void tickDeathMarkers() {
        // Runs only in in-game phases outside the night, such as dawn, day, nominations and dusk.
        if (phase.isNight() || !phase.inGame()) return;
        for (PlayerState p : players.values()) {
            if (p.alive) continue;
            ServerPlayer sp = serverPlayer(p.uuid);
            if (sp == null) continue;
            // Short duration, re-applied on every sync.
            sp.addEffect(new MobEffectInstance(
                    MobEffects.GLOWING, 40, 0, false, false));
            // Two soul particles are spawned just above the player's head.
            sp.serverLevel().sendParticles(
                    ParticleTypes.SOUL,
                    sp.getX(), sp.getY() + 2.3, sp.getZ(), 2, 0.16, 0.06, 0.16, 0.0);
        }
    }

    private void tickBots() {
        List<PlayerState> alive = players.values().stream().filter(p -> p.alive).toList();
        // Bots do nothing with fewer than two living players.
        if (alive.size() < 2) return;
        // A 1-in-20 chance per tick outside a running vote, which is about one nomination attempt
        // per second at 20 ticks per second.
        if (phase == GamePhase.NOMINATIONS && !votes.busy() && random.nextInt(20) == 0) {
            List<PlayerState> nominators = alive.stream().filter(p -> !p.nominatedToday).toList();
            List<PlayerState> nominees = alive.stream().filter(p -> !p.wasNominatedToday).toList();
            // Nothing happens if everyone has already nominated or been nominated today.
            if (!nominators.isEmpty() && !nominees.isEmpty()) {
                votes.nominate(nominators.get(random.nextInt(nominators.size())),
                        nominees.get(random.nextInt(nominees.size())));
            }
        }
        // Bots sometimes slay in daytime.
        if (phase == GamePhase.DAY && random.nextInt(200) == 0) {
            // Any living player with an unused shot can be picked as shooter, and the chance is 1
            // in 200 per tick, about once every 10 seconds.
            List<PlayerState> shooters = alive.stream().filter(p -> !p.slayerShotUsed).toList();
            if (!shooters.isEmpty()) {
                PlayerState shooter = shooters.get(random.nextInt(shooters.size()));
                PlayerState target = alive.get(random.nextInt(alive.size()));
                // If the random target is the shooter, the shot is not spent.
                if (shooter != target) {
                    // The shot is marked used before the death service runs, matching
                    // handleDayAction.
                    shooter.slayerShotUsed = true;
                    deaths.slayerShot(shooter, target, this::syncAll);
                }
            }
        }
    }

    /** Timer-driven phase transition. */
    private void onPhaseTimeout() {
        // FIRST_NIGHT, NIGHT and LOBBY fall to the default branch. Nights end through
        // onNightFinished(), and the lobby has no timer.
        switch (phase) {
            case ROLE_REVEAL -> beginPhase(GamePhase.FIRST_NIGHT);
            case DAWN -> beginPhase(GamePhase.DAY);
            case DAY -> beginPhase(GamePhase.NOMINATIONS);
            case NOMINATIONS -> beginPhase(GamePhase.DUSK);
            case DUSK -> beginPhase(GamePhase.NIGHT);
            case END -> cleanup();
            default -> {}
        }
    }

    /**
     * Skips ahead: a running vote is closed, a night is aborted and moves straight to
     * dawn, and any other timed phase ends on the next tick.
     */
    public void skipPhase() {
        // During nominations with an open vote, only that vote is closed and the phase itself
        // continues.
        if (phase == GamePhase.NOMINATIONS && votes.state() == VoteManager.SubState.VOTING) {
            votes.skipVote();
        } else if (phase.isNight()) {
            night.abort();
            conclave.prowl().abort();
            prompts.cancelAll();
            broadcastKey("bloodtower.announce.night_skipped");
            if (!ended) beginPhase(GamePhase.DAWN);
        } else if (phaseTicks > 0) {
            phaseTicks = 1;
        }
    }

    // --------------------------------------------------------------------------
    // Phase transitions: the heart of the flow
    // --------------------------------------------------------------------------

    public void beginPhase(GamePhase next) {
        // Once ended, only END passes, which is what lets endGame() run its own final transition.
        if (ended && next != GamePhase.END) return;
        // The dock is only held during nominations.
        if (next != GamePhase.NOMINATIONS) votes.releaseDock();
        // The phase is set before its side effects, so helpers called below see the new phase.
        phase = next;
        switch (next) {
            case ROLE_REVEAL -> {
                // World time 6000 is Minecraft noon.
                setWorldTime(6000);
                // Clear clues left over from a previous match.
                if (settings.conclave.enabled) ClueManager.sweep(ZoneData.get(server).level(server));
                teleportAllToSeats();
                // Each client is shown its believed role, not its real role.
                for (PlayerState p : players.values()) {
                    ServerPlayer sp = serverPlayer(p.uuid);
                    if (sp != null) {
                        PacketDistributor.sendToPlayer(sp, new RoleRevealPayload(p.believedRole.id()));
                    }
                }
                broadcastKey("bloodtower.announce.game_start", players.size());
                titleAll(Component.translatable("bloodtower.title.game_start"),
                        Component.translatable("bloodtower.title.game_start.sub"));
                playSoundAll(SoundEvents.BELL_BLOCK);
                // settings.ticks converts seconds to ticks for the countdown.
                phaseTicks = settings.ticks(settings.roleRevealSeconds);
            }
            case FIRST_NIGHT, NIGHT -> {
                if (next == GamePhase.NIGHT) {
                    // Poison and the Butler's master are reset each night.
                    for (PlayerState q : players.values()) { q.poisoned = false; q.butlerMaster = null; }
                }
                // The victim is cleared for both kinds of night, including the first.
                demonVictimTonight = null;
                // World time 18000 is Minecraft midnight.
                setWorldTime(18000);
                titleAll(Component.translatable("bloodtower.title.night"),
                        Component.translatable("bloodtower.title.night.sub"));
                playSoundAll(SoundEvents.AMBIENT_CAVE.value());
                teleportAllToNightSpots();
                applyNightEffects();
                PlayerMarkers.setNameTagsVisible(this, false); // name tags hidden at night
                // No phase timer at night; the NightEngine ends the night via onNightFinished().
                phaseTicks = -1;
                // The flag tells the engine whether this is the first night.
                night.begin(next == GamePhase.FIRST_NIGHT);
            }
            case DAWN -> {
                // The day number rises before the deaths are announced, so the dawn title shows
                // the new day.
                dayNumber++;
                // Yesterday's execution no longer blocks today's dusk execution or the Mayor
                // check.
                executionHappenedToday = false;
                lastExecuted = null;
                setWorldTime(1000);
                removeNightEffects();
                PlayerMarkers.setNameTagsVisible(this, true);
                teleportAllToSeats();
                // This must run before the loop below clears diedTonight, because
                // announceNightDeaths reads that flag.
                announceNightDeaths();
                conclave.onDawn();
                // Monk protection and the died-tonight marker last a single night.
                for (PlayerState p : players.values()) { p.protectedByMonk = false; p.diedTonight = false; }
                playSoundAll(SoundEvents.BELL_BLOCK);
                phaseTicks = settings.ticks(settings.dawnSeconds);
            }
            // The day's discussion timer leads to NOMINATIONS through onPhaseTimeout.
            case DAY -> {
                broadcastKey("bloodtower.announce.day", dayNumber);
                phaseTicks = settings.ticks(settings.dayDiscussionSeconds);
            }
            case NOMINATIONS -> {
                teleportAllToSeats(); // everyone back to their seat before voting opens
                // The day's vote state is prepared before the circle is seated.
                votes.beginDay();
                votes.seatCircle();
                broadcastKey("bloodtower.announce.nominations_open");
                titleAll(Component.translatable("bloodtower.title.nominations"),
                        Component.translatable("bloodtower.title.nominations.sub"));
                playSoundAll(SoundEvents.BELL_BLOCK);
                phaseTicks = settings.ticks(settings.nominationsSeconds);
            }
            case DUSK -> {
                // World time 12500 is early evening in Minecraft.
                setWorldTime(12500);
                conclave.onDusk();
                // The conclave's dusk hook runs before the execution is resolved.
                resolveDusk();
                if (ended) return; // resolving dusk can end the game
                // DUSK times out into NIGHT.
                phaseTicks = settings.ticks(settings.duskSeconds);
            }
            // The END timer ends in cleanup() through onPhaseTimeout.
            case END -> phaseTicks = settings.ticks(settings.endSeconds);
        }
        // Every transition refreshes the tab list, client sync and grimoire. When resolveDusk
        // ended the game through endGame(), the nested END transition has already done this before
        // the early return above.
        updateTabList();
        syncAll();
        syncGrimoireToStoryteller();
    }

    /** Header/footer readout on the vanilla tab list; cleared outside a match. */
    private void updateTabList() {
        // For example, day 2 in NOMINATIONS builds a footer with arguments 2 and the key
        // bloodtower.phase.nominations.
        if (!phase.inGame()) {
            clearTabList();
            return;
        }
        sendTabList(
                Component.translatable("bloodtower.tab.header"),
                Component.translatable("bloodtower.tab.footer", dayNumber,
                        Component.translatable("bloodtower.phase." + phase.name().toLowerCase(Locale.ROOT))));
    }

    private void clearTabList() {
        sendTabList(Component.empty(), Component.empty());
    }

    private void sendTabList(Component header, Component footer) {
        // One packet instance is built and sent to every participant.
        var packet = new ClientboundTabListPacket(header, footer);
        forEachParticipant(sp -> sp.connection.send(packet));
    }

    /**
     * At dusk, the player on the block is executed unless an execution already happened
     * today. If nobody was executed and three players remain with a working Mayor alive,
     * good wins.
     */
    private void resolveDusk() {
        // Only when no execution has happened today is the player on the block executed. If nobody
        // is on the block, the announcement says there was no execution.
        if (!executionHappenedToday) {
            PlayerState block = votes.onBlock();
            if (block != null) {
                deaths.execute(block);
            } else {
                broadcastKey("bloodtower.announce.no_execution");
            }
        }
        // The execution may have ended the game.
        if (ended) return;
        // The flag is re-read after the execution attempt. For example, with exactly 3 alive, no
        // execution today and a living Mayor whose ability works, good wins with reason "mayor".
        if (!executionHappenedToday && aliveCount() == 3) {
            boolean mayorAlive = players.values().stream()
                    .anyMatch(p -> p.alive && p.realRole == Roles.MAYOR
                            && !p.abilityMalfunctions());
            if (mayorAlive) {
                endGame(true, "mayor");
                return;
            }
        }
    }

    /** Called by {@link NightEngine} when the whole turn order has resolved. */
    public void onNightFinished() {
        // The guard keeps a late callback from reopening a finished game.
        if (!ended) beginPhase(GamePhase.DAWN);
    }

    private void announceNightDeaths() {
        // Reads diedTonight, which beginPhase(DAWN) clears only after this runs.
        List<PlayerState> dead = players.values().stream().filter(p -> p.diedTonight).toList();
        if (dead.isEmpty()) {
            broadcastKey("bloodtower.announce.no_deaths");
            titleAll(Component.translatable("bloodtower.title.dawn", dayNumber),
                    Component.translatable("bloodtower.announce.no_deaths"));
        } else {
            // Names are joined with commas, for example "Ann, Bob".
            String names = dead.stream().map(p -> p.name).reduce((a, b) -> a + ", " + b).orElse("");
            broadcastKey("bloodtower.announce.deaths", names);
            titleAll(Component.translatable("bloodtower.title.dawn", dayNumber),
                    Component.translatable("bloodtower.announce.deaths", names));
        }
    }

    // --------------------------------------------------------------------------
    // Win conditions
    // --------------------------------------------------------------------------

    /**
     * Demon dead = good wins; two or fewer alive with the demon still alive = evil wins.
     * The Mayor win is evaluated at dusk, not here.
     */
    public boolean checkWin() {
        // Returns true for an already finished game without re-evaluating it.
        if (ended) return true;
        boolean demonAlive = players.values().stream()
                .anyMatch(p -> p.alive && p.realRole.type() == RoleType.DEMON);
        // The demon is checked first. For example, if the demon dies leaving 2 alive, good wins.
        if (!demonAlive) {
            endGame(true, "demon_dead");
            return true;
        }
        // For example, with 2 players alive and the demon among them, evil wins as outnumbered.
        if (aliveCount() <= 2) {
            endGame(false, "outnumbered");
            return true;
        }
        return false;
    }

    public void endGame(boolean goodWins, String reasonKey) {
        // Repeat calls do nothing. ended is set first so that any nested transition except END is
        // refused.
        if (ended) return;
        ended = true;
        night.abort();
        conclave.cleanup();
        prompts.cancelAll();
        removeNightEffects();
        // Restores noon lighting for the end screen.
        setWorldTime(6000);

        broadcastKey(goodWins ? "bloodtower.announce.good_wins" : "bloodtower.announce.evil_wins");
        // The reason key is appended to a fixed prefix, so "mayor" becomes
        // bloodtower.end.reason.mayor.
        broadcastKey("bloodtower.end.reason." + reasonKey);
        titleAll(Component.translatable(goodWins ? "bloodtower.title.good_wins" : "bloodtower.title.evil_wins"),
                Component.translatable("bloodtower.end.reason." + reasonKey));
        playSoundAll(goodWins ? SoundEvents.PLAYER_LEVELUP : SoundEvents.WITHER_SPAWN);

        // The end screen lists every seated player's real role and whether they survived.
        List<GameEndPayload.CastEntry> cast = players.values().stream()
                .map(p -> new GameEndPayload.CastEntry(p.name, p.realRole.id(), p.alive))
                .toList();
        var payload = new GameEndPayload(goodWins, "bloodtower.end.reason." + reasonKey, cast);
        forEachParticipant(sp -> PacketDistributor.sendToPlayer(sp, payload));

        // The END phase timer leads to cleanup().
        beginPhase(GamePhase.END);
    }

    /**
     * Ends the match without a winner. It skips the END phase and the end payload and cleans up at
     * once.
     */
    public void abort() {
        ended = true;
        night.abort();
        conclave.cleanup();
        prompts.cancelAll();
        removeNightEffects();
        broadcastKey("bloodtower.announce.aborted");
        cleanup();
    }

    /**
     * Shared teardown for abort() and the END timeout.
     */
    private void cleanup() {
        conclave.cleanup();
        votes.releaseDock();
        removeNightEffects();
        PlayerMarkers.clear(server);
        clearTabList();
        ZoneData zones = ZoneData.get(server);
        // Without a configured lobby point, participants stay where they are.
        if (zones.lobby != null) {
            ServerLevel level = zones.level(server);
            // The +0.5 offsets place players in the centre of the lobby block.
            forEachParticipant(sp -> sp.teleportTo(level, zones.lobby.getX() + 0.5, zones.lobby.getY(),
                    zones.lobby.getZ() + 0.5, sp.getYRot(), sp.getXRot()));
        }
        // The inactive sync clears each participant's HUD.
        forEachParticipant(sp -> PacketDistributor.sendToPlayer(sp, emptySync()));
        // The game unregisters itself last, after all messages and packets are sent.
        GameManager.clear(this);
    }

    // --------------------------------------------------------------------------
    // Player actions
    // --------------------------------------------------------------------------

    public void handleDayAction(ServerPlayer sender, DayActionPayload payload) {
        // Only seated players can act, so lobby watchers and the storyteller are ignored.
        PlayerState from = players.get(sender.getUUID());
        if (from == null) return;
        switch (payload.action()) {
            case NOMINATE -> {
                PlayerState target = players.get(payload.target());
                // Unknown targets are ignored. All other nomination rules live in the vote
                // manager.
                if (target != null) votes.nominate(from, target);
            }
            case SLAYER_SHOT -> {
                // Allowed during the day, or during nominations while no vote is in progress.
                if (phase != GamePhase.DAY && (phase != GamePhase.NOMINATIONS || votes.busy())) {
                    whisperKey(from, "bloodtower.slayer.not_now");
                    return;
                }
                if (!from.alive || from.slayerShotUsed) {
                    whisperKey(from, "bloodtower.slayer.unavailable");
                    return;
                }
                PlayerState target = players.get(payload.target());
                // An unknown or dead target is ignored without a message, and the shot stays
                // unspent.
                if (target == null || !target.alive) return;
                // The shot is spent before it resolves, so a second request arriving during
                // resolution is refused.
                from.slayerShotUsed = true;
                deaths.slayerShot(from, target, this::syncAll);
            }
        }
    }

    /** Storyteller-issued kill. */
    public void stKill(PlayerState target) {
        // The kill is flagged as a night kill when issued during a night. The win check follows so
        // a kill of the demon can end the game.
        deaths.kill(target, phase.isNight());
        broadcastKey("bloodtower.announce.st_kill", target.name);
        checkWin();
        syncAll();
    }

    public void stRevive(PlayerState target) {
        // Revival resets the flags directly and does not run a win check.
        target.alive = true;
        target.diedTonight = false;
        // Refresh the markers now that the player is alive again.
        PlayerMarkers.refresh(this, target);
        broadcastKey("bloodtower.announce.st_revive", target.name);
        syncAll();
    }

    // --------------------------------------------------------------------------
    // Chat rules
    // --------------------------------------------------------------------------

    /** Night and role reveal = total silence; the dead are muted unless dead players may talk. */
    public boolean isMuted(UUID id) {
        // Outside a match, for the storyteller, and for anyone without a seat, this returns false.
        if (!phase.inGame() || isStoryteller(id)) return false;
        PlayerState p = players.get(id);
        if (p == null) return false;
        // For example, a living player is muted at night, while a dead player during the day is
        // muted unless deadCanTalk is set.
        if (phase.isNight() || phase == GamePhase.ROLE_REVEAL) return true;
        return !p.alive && !settings.deadCanTalk;
    }

    // --------------------------------------------------------------------------
    // World & player side effects
    // --------------------------------------------------------------------------

    private void setWorldTime(long time) {
        ZoneData zones = ZoneData.get(server);
        ServerLevel level = zones.level(server);
        level.setDayTime(time);
    }

    /** Everyone onto their town-square seat, the storyteller into the booth. */
    private void teleportAllToSeats() {
        ZoneData zones = ZoneData.get(server);
        // With no town square configured, nobody is moved, not even the storyteller.
        if (zones.townSquareCenter == null) return;
        ServerLevel level = zones.level(server);
        int total = players.size();
        for (PlayerState p : players.values()) {
            ServerPlayer sp = serverPlayer(p.uuid);
            Vec3 pos = zones.seatPosition(p.seat, total);
            if (sp != null && pos != null) {
                // The seat position and yaw both depend on the seat index and the seated total.
                // Pitch is levelled to 0.
                sp.teleportTo(level, pos.x, pos.y, pos.z, zones.seatYaw(p.seat, total), 0f);
            }
        }
        ServerPlayer st = storyteller.storytellerOnline();
        if (st != null && zones.stBooth != null) {
            // The +0.5 offsets centre the storyteller in the booth block.
            st.teleportTo(level, zones.stBooth.getX() + 0.5, zones.stBooth.getY(),
                    zones.stBooth.getZ() + 0.5, st.getYRot(), st.getXRot());
        }
    }

    private void teleportAllToNightSpots() {
        ZoneData zones = ZoneData.get(server);
        ServerLevel level = zones.level(server);
        int total = players.size();
        for (PlayerState p : players.values()) {
            ServerPlayer sp = serverPlayer(p.uuid);
            // Conclave mode uses houses; otherwise the configured night spots.
            Vec3 pos = settings.conclave.enabled
                    ? zones.houseSpot(server, p.seat, total) : zones.nightSpot(p.seat);
            // Offline players and seats without a configured spot are left where they are.
            if (sp != null && pos != null) {
                sp.teleportTo(level, pos.x, pos.y, pos.z, sp.getYRot(), sp.getXRot());
            }
        }
    }

    /** Darkness and heavy slowness for the night. */
    private void applyNightEffects() {
        for (PlayerState p : players.values()) {
            ServerPlayer sp = serverPlayer(p.uuid);
            if (sp != null) {
                // 20*60*30 is 36000 ticks, 30 minutes at 20 ticks per second, which outlasts a
                // night until removeNightEffects clears it. Amplifier 5 is Slowness VI, and both
                // effects hide their particles and icons.
                sp.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 20 * 60 * 30, 0, false, false));
                sp.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 20 * 60 * 30, 5, false, false));
            }
        }
    }

    private void removeNightEffects() {
        // Also strips invisibility and night vision, besides the darkness and slowness applied at
        // night.
        for (PlayerState p : players.values()) {
            ServerPlayer sp = serverPlayer(p.uuid);
            if (sp != null) {
                sp.removeEffect(MobEffects.DARKNESS);
                sp.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
                sp.removeEffect(MobEffects.INVISIBILITY);
                sp.removeEffect(MobEffects.NIGHT_VISION);
            }
        }
    }

    /**
     * Death's immediate effects for the dying player — the title card, hurt sound and
     * system message — after refreshing their markers via {@link PlayerMarkers#refresh}.
     */
    public void applyDeathVisuals(PlayerState p) {
        // Markers are refreshed even for an offline player. The client-side effects need an online
        // player.
        PlayerMarkers.refresh(this, p);
        ServerPlayer sp = serverPlayer(p.uuid);
        if (sp == null) return;
        sp.connection.send(new ClientboundSetTitleTextPacket(Component.translatable("bloodtower.title.you_died")));
        sp.connection.send(new ClientboundSetSubtitleTextPacket(Component.translatable("bloodtower.title.you_died.sub")));
        sp.playNotifySound(SoundEvents.WITHER_HURT, SoundSource.MASTER, 0.6f, 0.7f);
        sp.sendSystemMessage(Component.translatable("bloodtower.announce.you_are_dead"));
    }

    // --------------------------------------------------------------------------
    // Broadcasting
    // --------------------------------------------------------------------------

    public void broadcast(Component message) {
        // Every broadcast is also written to the server log as plain text.
        BloodTower.LOGGER.info("[game] {}", message.getString());
        forEachParticipant(sp -> sp.sendSystemMessage(message));
    }

    public void broadcastKey(String key, Object... args) {
        broadcast(Component.translatable(key, args));
    }

    /**
     * The message is dropped without notice if the target is offline.
     */
    public void whisperKey(PlayerState target, String key, Object... args) {
        ServerPlayer sp = serverPlayer(target.uuid);
        if (sp != null) sp.sendSystemMessage(Component.translatable(key, args));
    }

    public void titleAll(Component title, Component subtitle) {
        forEachParticipant(sp -> {
            sp.connection.send(new ClientboundSetTitleTextPacket(title));
            sp.connection.send(new ClientboundSetSubtitleTextPacket(subtitle));
        });
    }

    public void actionBarAll(Component message) {
        // The true flag shows the message on the action bar instead of in chat.
        forEachParticipant(sp -> sp.sendSystemMessage(message, true));
    }

    private void playSoundAll(SoundEvent sound) {
        forEachParticipant(sp -> sp.playNotifySound(sound, SoundSource.MASTER, 0.8f, 1.0f));
    }

    /**
     * Reaches seated players first, then unseated lobby members, then the storyteller. Each is
     * reached once, because seated ids are filtered out of the lobby pass and the storyteller is
     * never kept in the lobby. Offline ids are skipped.
     */
    private void forEachParticipant(Consumer<ServerPlayer> action) {
        for (UUID id : players.keySet()) {
            ServerPlayer sp = serverPlayer(id);
            if (sp != null) action.accept(sp);
        }
        // Lobby members who are not seated in the match.
        for (UUID id : lobby) {
            if (!players.containsKey(id)) {
                ServerPlayer sp = serverPlayer(id);
                if (sp != null) action.accept(sp);
            }
        }
        if (storytellerId != null) {
            ServerPlayer st = serverPlayer(storytellerId);
            if (st != null) action.accept(st);
        }
    }

    // --------------------------------------------------------------------------
    // HUD/client sync
    // --------------------------------------------------------------------------

    public void syncAll() {
        // Each participant gets a payload built for their own id, so flags such as canNominate
        // differ per viewer.
        forEachParticipant(sp -> PacketDistributor.sendToPlayer(sp, buildSync(sp.getUUID())));
    }

    private GameStateSyncPayload emptySync() {
        // Marks the match inactive, with zeroed counters, no players and seat -1.
        return new GameStateSyncPayload(false, 0, 0, 0, List.of(), Optional.empty(), 0,
                -1, false, false, false, false, false);
    }

    private GameStateSyncPayload buildSync(UUID viewer) {
        List<GameStateSyncPayload.PlayerSummary> summaries = players.values().stream()
                .map(p -> new GameStateSyncPayload.PlayerSummary(p.uuid, p.name, p.seat, p.alive, false))
                .toList();
        PlayerState viewerState = players.get(viewer);
        PlayerState block = votes.onBlock();
        // For example, a living player who has not yet nominated today sees canNominate true
        // during nominations only while no vote is in progress.
        boolean canNominate = phase == GamePhase.NOMINATIONS && !votes.busy()
                && viewerState != null && viewerState.alive && !viewerState.nominatedToday;
        // The active flag also covers the lobby, so lobby HUDs stay live. An unseated viewer gets
        // seat -1 and alive false.
        return new GameStateSyncPayload(
                phase.inGame() || phase == GamePhase.LOBBY,
                phase.ordinal(),
                dayNumber,
                Math.max(phaseTicks, 0),
                summaries,
                Optional.ofNullable(block == null ? null : block.name),
                votes.onBlockVotes(),
                viewerState == null ? -1 : viewerState.seat,
                isStoryteller(viewer),
                viewerState != null && viewerState.alive,
                canNominate,
                viewerState != null && !viewerState.alive && !viewerState.ghostVoteUsed,
                phase.isNight() && viewerState != null && !conclave.prowl().isProwler(viewer)
        );
    }

    /** Sends the grimoire to the online storyteller while a match is running. */
    public void syncGrimoireToStoryteller() {
        ServerPlayer st = storyteller.storytellerOnline();
        // Nothing is sent in the lobby or after the match ends.
        if (st != null && phase.inGame()) sendGrimoireTo(st, false);
    }

    /** Sends the grimoire to the given player; {@code readOnly} marks a view-only copy. */
    public void sendGrimoireTo(ServerPlayer target, boolean readOnly) {
        // Roles show "?" while unset, for example before dealing. The Butler master's UUID is
        // turned into a name through the seat map.
        List<GrimoirePayload.Entry> entries = players.values().stream()
                .map(p -> new GrimoirePayload.Entry(p.name, p.seat, p.alive,
                        p.realRole == null ? "?" : p.realRole.id(),
                        p.believedRole == null ? "?" : p.believedRole.id(),
                        p.poisoned, p.protectedByMonk, p.redHerring, p.ghostVoteUsed,
                        Optional.ofNullable(p.butlerMaster)
                                .map(players::get).map(m -> m.name)))
                .toList();
        PacketDistributor.sendToPlayer(target, new GrimoirePayload(entries, readOnly));
    }

    /** Rejoin support: resend the essentials a client needs to rebuild its HUD. */
    public void onPlayerReconnect(ServerPlayer sp) {
        // Only participants are resynced.
        if (!isParticipant(sp.getUUID())) return;
        PacketDistributor.sendToPlayer(sp, buildSync(sp.getUUID()));
        PlayerState p = players.get(sp.getUUID());
        if (p != null && phase.inGame()) {
            // The believed role is re-sent so the client can rebuild its role display.
            PacketDistributor.sendToPlayer(sp, new RoleRevealPayload(p.believedRole.id()));
            // Night effects are re-applied to a player who returns during a night.
            if (phase.isNight()) {
                sp.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 20 * 60 * 30, 0, false, false));
                sp.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 20 * 60 * 30, 5, false, false));
            }
            PlayerMarkers.refresh(this, p);
        }
        // A returning storyteller gets an editable grimoire straight away instead of waiting for
        // the next sync.
        if (isStoryteller(sp.getUUID()) && phase.inGame()) {
            sendGrimoireTo(sp, false);
        }
    }
}
