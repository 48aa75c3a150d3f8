/*
 * Runs one hide-and-seek match on a Minecraft server: start() snapshots each online player's
 * inventory, position and game mode, draws roles, and moves through SHOP, HIDING, HUNT and END.
 * Each phase sets ticksLeft and the boss bar in beginPhase, and tick() counts it down and steps
 * the fade, arena, item and beacon helpers. During HUNT, seekers strike the nearest hider in reach
 * and win conditions are checked. finish() pays out once and enters END, whose expiry calls
 * cleanup() to restore players and remove entities, bar and team. Disconnects hand a player's
 * state back at once, and reconnects save it again.
 */
package com.belrovio.bloodtower.hunt;

import com.belrovio.bloodtower.BloodTower;
import com.belrovio.bloodtower.economy.PlayerEconomy;
import com.belrovio.bloodtower.hunt.HuntPlayer.Role;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.Team;

import org.jetbrains.annotations.Nullable;

/**
 * A running hunt match: drives the lobby, phase timers, role draw, arena
 * hand-off, item effects, the relay, state save/restore and the end-of-match
 * payout.
 *
 * State lifecycle:
 *   LOBBY -> SHOP -> HIDING -> HUNT -> END -> cleanup()
 */
public final class HuntGame {

	/** Scoreboard team used to hide the shared nametags while in the arena. */
	private static final String TEAM_HIDDEN = "bt_hunt_hidden";

	private final MinecraftServer server;
	private final HuntSettings settings = new HuntSettings();
	private final Random random = new Random();

	/**
	 * Keyed by UUID, so a player has at most one entry. Insertion order is join order, which fixes
	 * the order of loops, broadcasts and relayLoserName's pick.
	 */
	private final Map<UUID, HuntPlayer> players = new LinkedHashMap<>();
	/**
	 * Entities registered through track(); cleanup discards the ones still alive and empties the
	 * list.
	 */
	private final List<Entity> spawned = new ArrayList<>();

	// Composed subsystems. They hold back-references and are stepped from
	// tick().
	private final FadeManager fade = new FadeManager(this);
	private final ArenaManager arena = new ArenaManager(this);
	private final HuntItems items = new HuntItems(this);
	private final BeaconManager beacons = new BeaconManager(this);

	private HuntVariant variant = HuntVariant.CLASSIC;
	private HuntPhase phase = HuntPhase.LOBBY;
	/**
	 * Ticks since the last beginPhase. It drives the modulo timers: food and health every 40, bar
	 * name every 20, and the seeker pin effects at remainder 1.
	 */
	private int phaseTicks = 0;
	/**
	 * Countdown for the current phase. tick() never lets it go below zero, and each phase reacts
	 * when it reaches zero.
	 */
	private int ticksLeft = 0;
	/**
	 * Starts at 0, so the first endgame tick pulses at once. See endgamePressure for the period.
	 */
	private int endgameTimer = 0;

	private final UUID host;
	/**
	 * Created on the first openBar, reused and renamed for every later phase, and set back to null
	 * by cleanup.
	 */
	@Nullable private ServerBossEvent bar;
	/**
	 * Set once by finish() or abort(). It stops a second payout and stops checkEnd from ending the
	 * match again.
	 */
	private boolean finished = false;

	/**
	 * The creator becomes host and first player. The phase is still LOBBY here, so this join
	 * always succeeds.
	 */
	public HuntGame(MinecraftServer server, ServerPlayer creator) {
		this.server = server;
		this.host = creator.getUUID();
		join(creator);
	}

	/* ---------------------------------------------------------------------
	 * Accessors
	 * ------------------------------------------------------------------- */

	public MinecraftServer server() { return server; }
	public HuntSettings settings() { return settings; }
	public HuntVariant variant() { return variant; }
	public HuntPhase phase() { return phase; }
	public int ticksLeft() { return ticksLeft; }
	public Random random() { return random; }
	public FadeManager fade() { return fade; }
	public ArenaManager arena() { return arena; }
	public HuntItems items() { return items; }
	public BeaconManager beacons() { return beacons; }
	public UUID host() { return host; }
	public boolean finished() { return finished; }

	/**
	 * A new list over the current values, so callers can iterate it while strikes or leaves change
	 * the map.
	 */
	public List<HuntPlayer> players() { return new ArrayList<>(players.values()); }
	@Nullable public HuntPlayer player(UUID id) { return players.get(id); }

	@Nullable
	public ServerPlayer serverPlayer(UUID id) {
		// Null when the player is not online. Every per-player action in this class checks it and
		// skips offline players.
		return server.getPlayerList().getPlayer(id);
	}

	/** The world the arena lives in. */
	public ServerLevel level() {
		// Looked up through ArenaData on every call rather than cached.
		return ArenaData.get(server).level(server);
	}

	public List<HuntPlayer> hiders() {
		// Built fresh from the current roles on each call, so it reflects any role change made
		// earlier in the same tick.
		return players.values().stream().filter(p -> p.role.hides()).toList();
	}

	public List<HuntPlayer> seekers() {
		return players.values().stream().filter(p -> p.role.hunts()).toList();
	}

	/**
	 * An unknown UUID counts as not a seeker.
	 */
	public boolean isSeeker(UUID id) {
		HuntPlayer p = players.get(id);
		return p != null && p.role.hunts();
	}

	/**
	 * Spectators and disconnected players stay in the map, so they still count as participants.
	 */
	public boolean isParticipant(UUID id) {
		return players.containsKey(id);
	}

	/* ---------------------------------------------------------------------
	 * Lobby
	 * ------------------------------------------------------------------- */

	/**
	 * @return true when the player stays part of this game.
	 */
	public boolean join(ServerPlayer sp) {
		// A player already in the game is accepted in any phase. New players are only added while
		// in LOBBY.
		if (players.containsKey(sp.getUUID())) return true;
		if (phase != HuntPhase.LOBBY) return false;
		HuntPlayer h = new HuntPlayer(sp.getUUID(), sp.getGameProfile().getName());
		players.put(sp.getUUID(), h);
		broadcast(Component.translatable("bloodtower.hunt.joined", h.name)
				.withStyle(ChatFormatting.GRAY));
		log("join " + h.name);
		return true;
	}

	/**
	 * Restoring before removal hands back the snapshot. Broadcasting after removal means the
	 * leaver gets no "left" message. In game, the departure may empty a side, so the win check
	 * follows.
	 */
	public void leave(UUID id) {
		HuntPlayer p = players.get(id);
		if (p == null) return;
		restore(p);
		players.remove(id);
		broadcast(Component.translatable("bloodtower.hunt.left", p.name)
				.withStyle(ChatFormatting.GRAY));
		log("leave " + p.name);
		if (phase.inGame()) checkEnd();
	}

	public void setVariant(HuntVariant v) { this.variant = v; }

	/* ---------------------------------------------------------------------
	 * Start / role draw
	 * ------------------------------------------------------------------- */

	/**
	 * Draw roles and open the shop.
	 *
	 * @return null on success, an error message otherwise.
	 */
	@Nullable
	public Component start() {
		// Only online players count toward the minimum. Example: with 5 joined, 2 offline and
		// minPlayers 4, present is 3 and start fails with the minimum in the message. The roster
		// is left untouched in that case.
		if (phase != HuntPhase.LOBBY) return Component.translatable("bloodtower.hunt.error.already_started");
		List<HuntPlayer> present = new ArrayList<>();
		for (HuntPlayer p : players.values()) if (serverPlayer(p.uuid) != null) present.add(p);
		if (present.size() < settings.minPlayers)
			return Component.translatable("bloodtower.hunt.error.not_enough", settings.minPlayers);

		// Drop players who logged out in the lobby.
		players.values().removeIf(p -> serverPlayer(p.uuid) == null);
		// saveState skips players who already hold a snapshot, so a snapshot taken earlier is not
		// overwritten.
		for (HuntPlayer p : players.values()) {
			p.resetForMatch();
			saveState(p);
		}

		// Roles are drawn before the shop opens, so each player already has a role when beginPhase
		// shows the catalogue.
		drawRoles();
		arena.begin();
		beginPhase(HuntPhase.SHOP);
		return null;
	}

	/** Weighted draw: players who were seekers less often get picked first. */
	private void drawRoles() {
		PlayerEconomy data = PlayerEconomy.get(server);
		List<HuntPlayer> pool = new ArrayList<>(players.values());
		// Ascending by stored seeker count; equal counts are ordered by a random number. Example:
		// counts A=0, C=1, B=2 give A, C, B.
		pool.sort(Comparator
				.comparingInt((HuntPlayer p) -> data.seekerCount(p.uuid))
				.thenComparingInt(p -> random.nextInt(1000)));

		// The first seekerCount players in the sorted pool hunt and the rest hide. With the
		// example order and one seeker, A hunts.
		int seekerCount = variant.initialSeekers(pool.size());
		for (int i = 0; i < pool.size(); i++) {
			HuntPlayer p = pool.get(i);
			p.role = i < seekerCount ? Role.SEEKER : Role.HIDER;
		}
		// Each drawn seeker is recorded in the economy data, which pushes them later in the next
		// match's ordering. The traitor is picked after this, so a traitor is not recorded as a
		// seeker.
		for (HuntPlayer p : seekers()) data.notedAsSeeker(p.uuid);

		if (variant.hasTraitor()) {
			// One hider, drawn at random, becomes the traitor.
			List<HuntPlayer> candidates = new ArrayList<>(hiders());
			// Requires at least two hiders, so at least one plain hider remains after the pick.
			if (candidates.size() >= 2) {
				HuntPlayer traitor = candidates.get(random.nextInt(candidates.size()));
				traitor.role = Role.TRAITOR;
			}
		}

		for (HuntPlayer p : players.values()) {
			ServerPlayer sp = serverPlayer(p.uuid);
			if (sp == null) continue;
			switch (p.role) {
				case SEEKER -> sp.sendSystemMessage(Component.translatable("bloodtower.hunt.role.seeker").withStyle(ChatFormatting.RED));
				case TRAITOR -> sp.sendSystemMessage(Component.translatable("bloodtower.hunt.role.traitor").withStyle(ChatFormatting.GOLD));
				default -> sp.sendSystemMessage(Component.translatable("bloodtower.hunt.role.hider").withStyle(ChatFormatting.AQUA));
			}
		}
		// Seeker names joined with ", ". The list is empty when the variant draws no seekers.
		StringBuilder names = new StringBuilder();
		for (HuntPlayer p : seekers()) {
			if (names.length() > 0) names.append(", ");
			names.append(p.name);
		}
		broadcast(Component.translatable("bloodtower.hunt.announce.seeker", names.toString())
				.withStyle(ChatFormatting.RED));
		log("start variant=" + variant.id + " seekers=" + names + " players=" + players.size());
	}

	/* ---------------------------------------------------------------------
	 * Phase machine
	 * ------------------------------------------------------------------- */

	private void beginPhase(HuntPhase next) {
		// Phase and phaseTicks are reset before the switch, so code run inside it already sees the
		// new phase.
		phase = next;
		phaseTicks = 0;
		switch (next) {
			case SHOP -> {
				ticksLeft = settings.ticks(settings.shopSeconds);
				openBar(Component.translatable("bloodtower.hunt.bar.shop"), BossEvent.BossBarColor.YELLOW);
				for (HuntPlayer p : players.values()) ShopService.showCatalogue(this, p);
			}
			// Entering the arena clears inventories, so it only happens once the shop is over.
			case HIDING -> {
				ticksLeft = settings.ticks(settings.hidingSeconds);
				openBar(Component.translatable("bloodtower.hunt.bar.hiding"), BossEvent.BossBarColor.GREEN);
				enterArena();
				broadcast(Component.translatable("bloodtower.hunt.announce.hide", settings.hidingSeconds)
						.withStyle(ChatFormatting.GREEN));
			}
			case HUNT -> {
				ticksLeft = settings.ticks(settings.huntSeconds);
				openBar(Component.translatable("bloodtower.hunt.bar.hunt"), BossEvent.BossBarColor.RED);
				// Lifts the pin effects and gives the knife loadout. Beacons only appear in
				// objective variants.
				for (HuntPlayer p : seekers()) releaseSeeker(p);
				if (variant.hasObjective()) beacons.spawn();
				broadcast(Component.translatable("bloodtower.hunt.announce.released").withStyle(ChatFormatting.RED));
				playToAll(net.minecraft.sounds.SoundEvents.WITHER_SPAWN, 0.5F, 1.4F);
			}
			case END -> {
				// A fixed 10-second wind-down. The END case of tick() calls cleanup when it runs
				// out.
				ticksLeft = settings.ticks(10);
				openBar(Component.translatable("bloodtower.hunt.bar.end"), BossEvent.BossBarColor.PURPLE);
			}
			case LOBBY -> ticksLeft = 0;
			default -> { }
		}
		log("phase " + next);
		// The menu is refreshed after every phase change.
		HuntMenuService.broadcast(server);
	}

	/**
	 * Main tick: advances the phase clock and steps the subsystems active in
	 * the current phase.
	 */
	public void tick() {
		// The clock drops before the bar update, so the bar shows the value this tick's transition
		// check uses.
		phaseTicks++;
		if (ticksLeft > 0) ticksLeft--;
		updateBar();
		switch (phase) {
			case SHOP -> {
				if (ticksLeft <= 0) beginPhase(HuntPhase.HIDING);
			}
			case HIDING -> {
				// Seekers are pinned before the subsystems run, so they never act away from the
				// anchor during hiding.
				pinSeekers();
				fade.tick();
				arena.tick();
				items.tick();
				if (ticksLeft <= 0) beginPhase(HuntPhase.HUNT);
			}
			case HUNT -> {
				fade.tick();
				arena.tick();
				items.tick();
				beacons.tick();
				tickPlayers();
				endgamePressure();
				// Running out of time ends with seekerWins false. In the relay variant this is the
				// only way the match ends.
				if (ticksLeft <= 0) finish(false);
				else checkEnd();
			}
			case END -> {
				if (ticksLeft <= 0) cleanup();
			}
			default -> { /* lobby has nothing to do per tick */ }
		}
	}

	/** Per-player housekeeping: timers, effects running out and revives. */
	private void tickPlayers() {
		// The pattern `x > 0 && --x == 0` fires only on the tick a timer moves from 1 to 0.
		// Example: cloakTicks 1 becomes 0 and invisibility is removed once; a timer already at 0
		// never fires.
		for (HuntPlayer p : players.values()) {
			if (p.knifeCooldown > 0) p.knifeCooldown--;
			if (p.immuneTicks > 0) p.immuneTicks--;
			if (p.blindTicks > 0) p.blindTicks--;
			if (p.cloakTicks > 0 && --p.cloakTicks == 0) {
				ServerPlayer sp = serverPlayer(p.uuid);
				if (sp != null) {
					sp.removeEffect(MobEffects.INVISIBILITY);
					sp.sendSystemMessage(Component.translatable("bloodtower.hunt.cloak.over"), true);
				}
			}
			if (p.shrinkTicks > 0 && --p.shrinkTicks == 0) items.setScale(p, 1.0);
			// reviveTicks is set to 60 by kill's Second Wind branch, so the revive comes 60 hunt
			// ticks later.
			if (p.reviveTicks > 0 && --p.reviveTicks == 0) revive(p);
			// Counted only while the player holds a hiding role. Spectator ticks are not counted.
			if (p.role.hides()) p.survivedTicks++;
			// Keep players fed and healed every two seconds.
			ServerPlayer sp = serverPlayer(p.uuid);
			if (sp != null && phaseTicks % 40 == 0) {
				sp.getFoodData().setFoodLevel(20);
				sp.setHealth(sp.getMaxHealth());
			}
		}
		// Runs after the cooldowns drop, so a knife whose cooldown ends this tick can strike this
		// tick.
		seekerContactSweep();
	}

	/** Endgame: hiders glow periodically once few survive or time runs low. */
	private void endgamePressure() {
		// The endgame begins when the hider count falls to the threshold or the remaining time
		// enters the final window, whichever comes first.
		boolean endgame = hiders().size() <= settings.endgameSurvivors
				|| ticksLeft <= settings.ticks(settings.endgameSeconds);
		if (!endgame) return;
		// After the first pulse the timer is set to the interval and counts down. It pulses again
		// on the tick after it reaches 0, so an interval of 100 gives a glow every 101 ticks.
		if (endgameTimer-- > 0) return;
		endgameTimer = settings.endgameGlowIntervalTicks;
		for (HuntPlayer p : hiders()) {
			ServerPlayer sp = serverPlayer(p.uuid);
			if (sp != null) sp.addEffect(new MobEffectInstance(MobEffects.GLOWING,
					settings.endgameGlowTicks, 0, false, false));
		}
		broadcast(Component.translatable("bloodtower.hunt.endgame").withStyle(ChatFormatting.YELLOW));
	}

	/** Each ready seeker strikes the nearest hider within knife reach. */
	private void seekerContactSweep() {
		// Cloaked seekers and seekers on cooldown are skipped entirely, including the dummy check.
		for (HuntPlayer seeker : seekers()) {
			ServerPlayer sp = serverPlayer(seeker.uuid);
			if (sp == null || seeker.knifeCooldown > 0 || seeker.cloakTicks > 0) continue;
			HuntPlayer best = null;
			double bestDistance = Double.MAX_VALUE;
			// Squared distances are compared, so no square root is needed. Example: a reach of 3
			// gives 9, and a hider 2.5 blocks away (6.25) qualifies.
			double reachSqr = settings.knifeReach * settings.knifeReach;
			for (HuntPlayer target : hiders()) {
				ServerPlayer victim = serverPlayer(target.uuid);
				// Immune hiders, such as a former seeker just after a relay, are never picked.
				if (victim == null || target.immuneTicks > 0) continue;
				double d = victim.distanceToSqr(sp);
				if (d <= reachSqr && d < bestDistance) {
					best = target;
					bestDistance = d;
				}
			}
			// strike sets the cooldown, so each seeker lands at most one strike per sweep.
			if (best != null) strike(seeker, best);
			items.checkDummyContact(seeker, sp);
		}
	}

	/* ---------------------------------------------------------------------
	 * Strikes, relay and deaths
	 * ------------------------------------------------------------------- */

	/**
	 * Strike resolution: the relay variant hands the knife over, the others
	 * eliminate the victim.
	 */
	public void strike(HuntPlayer seeker, HuntPlayer victim) {
		// The same guards as the sweep are repeated, because this public method can be reached by
		// other callers. A non-hider is never struck.
		if (seeker.knifeCooldown > 0 || victim.immuneTicks > 0 || !victim.role.hides()) return;
		seeker.knifeCooldown = settings.knifeCooldownTicks;
		if (variant.passTheKnife()) handover(seeker, victim);
		else kill(victim, seeker);
	}

	/** The relay: the hider becomes the new seeker, the old seeker hides. */
	public void handover(HuntPlayer from, HuntPlayer to) {
		// The old seeker gets immunity, so the new seeker cannot hand the knife straight back. The
		// immunity is checked both in the sweep and in strike.
		from.role = Role.HIDER;
		from.immuneTicks = settings.handoverImmunityTicks;
		to.role = Role.SEEKER;
		to.blindTicks = settings.seekerBlindTicks;
		// Both loadouts are rebuilt because the knife follows the hunting role: slot 0 moves from
		// the old seeker to the new one.
		applyRoleLoadout(from);
		applyRoleLoadout(to);
		ServerPlayer sp = serverPlayer(to.uuid);
		if (sp != null) sp.addEffect(new MobEffectInstance(MobEffects.BLINDNESS,
				settings.seekerBlindTicks, 0, false, false));
		broadcast(Component.translatable("bloodtower.hunt.relay.pass", from.name, to.name)
				.withStyle(ChatFormatting.GOLD));
		playToAll(net.minecraft.sounds.SoundEvents.ANVIL_LAND, 0.4F, 1.8F);
		log("relay " + from.name + " -> " + to.name);
	}

	/** Classic elimination resolution. */
	public void kill(HuntPlayer victim, @Nullable HuntPlayer killer) {
		// Seekers and spectators are ignored, so killing a player twice does nothing.
		if (!victim.role.hides()) return;
		// Second Wind intercepts the first elimination.
		if (victim.has(ShopItem.SECOND_WIND) && !victim.revivedAlready) {
			victim.revivedAlready = true;
			victim.reviveTicks = 60; // three seconds as a spectator
			victim.role = Role.SPECTATOR;
			applySpectator(victim);
			ServerPlayer sp = serverPlayer(victim.uuid);
			if (sp != null) sp.sendSystemMessage(Component.translatable("bloodtower.hunt.second_wind.pending")
					.withStyle(ChatFormatting.GOLD));
		} else {
			victim.role = Role.SPECTATOR;
			applySpectator(victim);
		}
		if (killer != null) {
			killer.kills++;
			if (killer.has(ShopItem.CANNIBAL) && variant.allowsCannibal()) cannibalPing(killer);
		}
		broadcast(Component.translatable("bloodtower.hunt.caught", victim.name,
				killer == null ? "?" : killer.name).withStyle(ChatFormatting.RED));
		playToAll(net.minecraft.sounds.SoundEvents.PLAYER_HURT, 0.5F, 0.8F);
		log("kill " + victim.name + " by " + (killer == null ? "-" : killer.name));
		// A pending revive keeps reviveTicks above zero, so a Second Wind victim is not turned
		// into a seeker.
		if (variant.deadBecomeSeekers() && victim.reviveTicks == 0) promoteToSeeker(victim);
		checkEnd();
	}

	/** Cannibal: every kill stacks speed and pings the remaining hiders. */
	private void cannibalPing(HuntPlayer killer) {
		// Stacks are capped at 3, and the speed amplifier is stacks minus one. The first kill
		// gives level 0, and the third and later kills give level 2, each lasting 36000 ticks.
		killer.cannibalStacks = Math.min(3, killer.cannibalStacks + 1);
		ServerPlayer sp = serverPlayer(killer.uuid);
		if (sp != null) sp.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED,
				36000, killer.cannibalStacks - 1, false, false));
		for (HuntPlayer p : hiders()) {
			ServerPlayer target = serverPlayer(p.uuid);
			if (target != null) target.addEffect(new MobEffectInstance(MobEffects.GLOWING,
					20, 0, false, false));
		}
	}

	/** A player joins the seekers (contagion variant or replacing a departed seeker). */
	public void promoteToSeeker(HuntPlayer p) {
		// Adventure mode brings the player out of spectator, since contagion promotes players whom
		// kill has just made spectators.
		p.role = Role.SEEKER;
		p.blindTicks = settings.seekerBlindTicks;
		ServerPlayer sp = serverPlayer(p.uuid);
		if (sp != null) {
			sp.setGameMode(GameType.ADVENTURE);
			sp.removeEffect(MobEffects.INVISIBILITY);
			sp.addEffect(new MobEffectInstance(MobEffects.BLINDNESS,
					settings.seekerBlindTicks, 0, false, false));
			sp.sendSystemMessage(Component.translatable("bloodtower.hunt.contagion.risen")
					.withStyle(ChatFormatting.RED));
		}
		applyRoleLoadout(p);
		log("promote " + p.name);
	}

	/** Second Wind revive: the player respawns at a random arena point as a hider. */
	private void revive(HuntPlayer p) {
		// The role changes even while the player is offline. The teleport and message only happen
		// when the player is online.
		p.role = Role.HIDER;
		ServerPlayer sp = serverPlayer(p.uuid);
		if (sp != null) {
			sp.setGameMode(GameType.ADVENTURE);
			Vec3 spot = arena.randomPoint();
			sp.teleportTo(level(), spot.x, spot.y, spot.z, sp.getYRot(), sp.getXRot());
			sp.sendSystemMessage(Component.translatable("bloodtower.hunt.second_wind.done")
					.withStyle(ChatFormatting.GOLD));
		}
		applyRoleLoadout(p);
		broadcast(Component.translatable("bloodtower.hunt.second_wind.announce", p.name)
				.withStyle(ChatFormatting.GOLD));
	}

	/* ---------------------------------------------------------------------
	 * End of match
	 * ------------------------------------------------------------------- */

	/** Checks the win conditions while the hunt is running. */
	private void checkEnd() {
		// Only in HUNT and before finish, so kills or leaves in other phases never end the match.
		if (phase != HuntPhase.HUNT || finished) return;
		List<HuntPlayer> remaining = hiders();
		if (variant.passTheKnife()) return; // the relay ends only on time
		// While debug dummies stand or a Second Wind revive is pending, no hiders left is not yet a
		// win.
		if (remaining.isEmpty() && items.dummyCount() == 0
				&& players.values().stream().noneMatch(p -> p.reviveTicks > 0)) { finish(true); return; }   // seekers win
		// A side with no seekers left counts as a hider win.
		if (seekers().isEmpty()) { finish(false); return; }  // no seekers left
		// In objective variants, activating every beacon also gives the hiders the win.
		if (variant.hasObjective() && beacons.allActivated()) finish(false);
	}

	/**
	 * finished is set before anything else, so a checkEnd reached during payout or later returns
	 * at once.
	 */
	public void finish(boolean seekerWins) {
		if (finished) return;
		finished = true;
		Component title = variant.passTheKnife()
				? Component.translatable("bloodtower.hunt.end.relay", relayLoserName())
				: seekerWins
						? Component.translatable("bloodtower.hunt.end.seeker")
						: Component.translatable("bloodtower.hunt.end.hiders");
		broadcast(title.copy().withStyle(ChatFormatting.BOLD, ChatFormatting.GOLD));
		// Points are awarded before the score lines, so each line shows points earned this match
		// and the total after the award.
		HuntScore.award(this, seekerWins);
		for (HuntPlayer p : players.values()) {
			ServerPlayer sp = serverPlayer(p.uuid);
			if (sp != null) sp.sendSystemMessage(Component.translatable("bloodtower.hunt.score.line",
					p.pointsEarned, PlayerEconomy.get(server).points(p.uuid)));
		}
		playToAll(net.minecraft.sounds.SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, 0.6F, 1.0F);
		log("finish seekerWins=" + seekerWins);
		beginPhase(HuntPhase.END);
	}

	/**
	 * The first seeker in join order when the relay ends, or "?" when there is none.
	 */
	private String relayLoserName() {
		List<HuntPlayer> s = seekers();
		return s.isEmpty() ? "?" : s.get(0).name;
	}

	/* ---------------------------------------------------------------------
	 * State save / restore
	 * ------------------------------------------------------------------- */

	private void saveState(HuntPlayer p) {
		ServerPlayer sp = serverPlayer(p.uuid);
		// Skipped when a snapshot already exists, so the first snapshot stays until restore clears
		// the flag. Each stack is copied, so later inventory edits leave the snapshot unchanged.
		if (sp == null || p.stateSaved) return;
		p.savedGameMode = sp.gameMode.getGameModeForPlayer();
		p.savedPos = sp.position();
		p.savedInventory.clear();
		for (int i = 0; i < sp.getInventory().getContainerSize(); i++) {
			p.savedInventory.add(sp.getInventory().getItem(i).copy());
		}
		p.stateSaved = true;
	}

	/** Put a player back into the world state they had before the match. */
	public void restore(HuntPlayer p) {
		// The snapshot is dropped at the end even when the player is offline and nothing was
		// handed back.
		ServerPlayer sp = serverPlayer(p.uuid);
		if (sp != null) {
			sp.setInvulnerable(false);
			sp.removeEffect(MobEffects.INVISIBILITY);
			sp.removeEffect(MobEffects.BLINDNESS);
			sp.removeEffect(MobEffects.GLOWING);
			sp.removeEffect(MobEffects.MOVEMENT_SPEED);
			sp.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
			sp.removeEffect(MobEffects.NIGHT_VISION);
			sp.removeEffect(MobEffects.DARKNESS);
			items.setScale(p, 1.0);
			// Inventory, game mode and position come back only when a snapshot exists. Otherwise
			// only effects, scale, team and bar are reset.
			if (p.stateSaved) {
				sp.teleportTo(level(), p.savedPos.x, p.savedPos.y, p.savedPos.z, sp.getYRot(), sp.getXRot());
				sp.getInventory().clearContent();
				// Bounded by both sizes, so a snapshot longer than the current inventory is cut
				// off instead of overrunning it.
				for (int i = 0; i < p.savedInventory.size()
						&& i < sp.getInventory().getContainerSize(); i++) {
					sp.getInventory().setItem(i, p.savedInventory.get(i));
				}
				sp.setGameMode(p.savedGameMode);
				// Pushes the replaced inventory to the client.
				sp.containerMenu.broadcastChanges();
			}
			removeFromHiddenTeam(sp);
			if (bar != null) bar.removePlayer(sp);
		}
		p.savedInventory.clear();
		p.stateSaved = false;
	}

	/* ---------------------------------------------------------------------
	 * Arena entry
	 * ------------------------------------------------------------------- */

	/** Move everyone in, strip them, and hide the shared nametags. */
	private void enterArena() {
		// Invulnerability keeps arena damage from killing anyone. Eliminations only happen through
		// strike and kill.
		for (HuntPlayer p : players.values()) {
			ServerPlayer sp = serverPlayer(p.uuid);
			if (sp == null) continue;
			sp.setGameMode(GameType.ADVENTURE);
			sp.getInventory().clearContent();
			sp.setHealth(sp.getMaxHealth());
			sp.getFoodData().setFoodLevel(20);
			sp.setInvulnerable(true);
			addToHiddenTeam(sp);
			Vec3 spot = arena.spawnPoint(p);
			sp.teleportTo(level(), spot.x, spot.y, spot.z, sp.getYRot(), sp.getXRot());
			// Recorded after the teleport, so the stored position is the arena spawn and not the
			// pre-match spot.
			p.lastPos = sp.position();
			applyRoleLoadout(p);
			if (variant.blackout()) {
				sp.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 72000, 0, false, false));
			}
			if (variant.invertedRatio() && p.role.hides()) {
				// Hiders get a speed boost in the inverted variant.
				sp.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 72000, 0, false, false));
				sp.setHealth(sp.getMaxHealth());
			}
		}
		if (variant.blackout()) {
			level().setDayTime(18000);
		}
	}

	/** Keep seekers blinded, slowed and held at the anchor point while hiders hide. */
	private void pinSeekers() {
		// The effects last 40 ticks and are renewed every 20, so they never lapse while seekers
		// are pinned.
		for (HuntPlayer p : seekers()) {
			ServerPlayer sp = serverPlayer(p.uuid);
			if (sp == null) continue;
			if (phaseTicks % 20 == 1) {
				sp.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 40, 0, false, false));
				sp.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 6, false, false));
			}
			Vec3 anchor = arena.seekerAnchor();
			// A squared distance above 9 means more than 3 blocks from the anchor, which pulls the
			// seeker back to the anchor.
			if (sp.position().distanceToSqr(anchor) > 9) {
				sp.teleportTo(level(), anchor.x, anchor.y, anchor.z, sp.getYRot(), sp.getXRot());
			}
		}
	}

	/**
	 * Offline seekers are skipped and keep no effects to remove. onPlayerReconnect rebuilds their
	 * loadout.
	 */
	private void releaseSeeker(HuntPlayer p) {
		ServerPlayer sp = serverPlayer(p.uuid);
		if (sp == null) return;
		sp.removeEffect(MobEffects.BLINDNESS);
		sp.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
		applyRoleLoadout(p);
	}

	/**
	 * The knife takes slot 0 and active shop items fill the slots from 1 up. A hider with two
	 * active items gets slots 1 and 2 and an empty slot 0. Passive items and items the role's side
	 * cannot buy are left out.
	 */
	public void applyRoleLoadout(HuntPlayer p) {
		ServerPlayer sp = serverPlayer(p.uuid);
		if (sp == null) return;
		sp.getInventory().clearContent();
		if (p.role.hunts()) sp.getInventory().setItem(0, HuntItems.knife());
		int slot = 1;
		for (ShopItem item : p.loadout) {
			if (item.passive || !item.buyableBy(p.role.side())) continue;
			sp.getInventory().setItem(slot++, HuntItems.stackFor(item, p.chargesOf(item)));
		}
		sp.containerMenu.broadcastChanges();
	}

	/**
	 * The inventory is cleared before the switch to spectator, so an eliminated player keeps no
	 * match items.
	 */
	private void applySpectator(HuntPlayer p) {
		ServerPlayer sp = serverPlayer(p.uuid);
		if (sp == null) return;
		sp.getInventory().clearContent();
		sp.setGameMode(GameType.SPECTATOR);
		sp.removeEffect(MobEffects.INVISIBILITY);
		sp.containerMenu.broadcastChanges();
	}

	/**
	 * The team is created on first use with nametags never shown. Every arena player joins it.
	 */
	private void addToHiddenTeam(ServerPlayer sp) {
		Scoreboard board = server.getScoreboard();
		PlayerTeam team = board.getPlayerTeam(TEAM_HIDDEN);
		if (team == null) {
			team = board.addPlayerTeam(TEAM_HIDDEN);
			team.setNameTagVisibility(Team.Visibility.NEVER);
			team.setSeeFriendlyInvisibles(false);
		}
		board.addPlayerToTeam(sp.getScoreboardName(), team);
	}

	/**
	 * Removal only happens for current members, so players who never entered the arena pass
	 * through untouched.
	 */
	private void removeFromHiddenTeam(ServerPlayer sp) {
		Scoreboard board = server.getScoreboard();
		PlayerTeam team = board.getPlayerTeam(TEAM_HIDDEN);
		if (team != null && team.getPlayers().contains(sp.getScoreboardName())) {
			board.removePlayerFromTeam(sp.getScoreboardName(), team);
		}
	}

	/* ---------------------------------------------------------------------
	 * Boss bar
	 * ------------------------------------------------------------------- */

	private void openBar(Component title, BossEvent.BossBarColor color) {
		// One bar serves every phase. On each open it is renamed, recoloured and shown to every
		// online player, which also covers anyone who came online since.
		if (bar == null) bar = new ServerBossEvent(title, color, BossEvent.BossBarOverlay.PROGRESS);
		bar.setName(title);
		bar.setColor(color);
		for (HuntPlayer p : players.values()) {
			ServerPlayer sp = serverPlayer(p.uuid);
			if (sp != null) bar.addPlayer(sp);
		}
	}

	/**
	 * The totals match the durations set in beginPhase. The lower bound of 1 avoids dividing by
	 * zero. Example: with 150 ticks left of 600, progress is 0.25, and the result is clamped to
	 * 0..1.
	 */
	private void updateBar() {
		if (bar == null) return;
		int total = switch (phase) {
			case SHOP -> settings.ticks(settings.shopSeconds);
			case HIDING -> settings.ticks(settings.hidingSeconds);
			case HUNT -> settings.ticks(settings.huntSeconds);
			case END -> settings.ticks(10);
			default -> 1;
		};
		bar.setProgress(Math.max(0f, Math.min(1f, ticksLeft / (float) Math.max(1, total))));
		// Refreshed once every 20 ticks with whole seconds left, the live hider count and the
		// arena radius cut to an int.
		if (phase == HuntPhase.HUNT && phaseTicks % 20 == 0) {
			bar.setName(Component.translatable("bloodtower.hunt.bar.hunt_live",
					ticksLeft / 20, hiders().size(), (int) arena.currentRadius()));
		}
	}

	/* ---------------------------------------------------------------------
	 * Spawned-entity bookkeeping and teardown
	 * ------------------------------------------------------------------- */

	public void track(Entity entity) { spawned.add(entity); }
	/**
	 * The live list, not a copy.
	 */
	public List<Entity> tracked() { return spawned; }

	/** Discard every match entity, restore every player, remove the bar and team. */
	public void cleanup() {
		// Every player is restored, including spectators and offline entries, whose snapshots are
		// simply dropped.
		for (HuntPlayer p : players.values()) {
			ServerPlayer sp = serverPlayer(p.uuid);
			if (sp != null) sp.setInvulnerable(false);
			restore(p);
		}
		for (Entity entity : spawned) {
			if (entity.isAlive()) entity.discard();
		}
		spawned.clear();
		// Only alive entities are discarded, and the list is cleared either way, so nothing from
		// this match is tracked afterwards.
		beacons.clear();
		items.clear();
		if (bar != null) {
			bar.removeAllPlayers();
			bar.setVisible(false);
			bar = null;
		}
		Scoreboard board = server.getScoreboard();
		PlayerTeam team = board.getPlayerTeam(TEAM_HIDDEN);
		// The whole team is removed, not just this match's members.
		if (team != null) board.removePlayerTeam(team);
		phase = HuntPhase.LOBBY;
		HuntManager.clear(this);
		log("cleanup");
	}

	/** Emergency stop: everything goes back to its owner. */
	public void abort() {
		// finished is set first, so no finish or payout can follow an abort.
		finished = true;
		broadcast(Component.translatable("bloodtower.hunt.aborted").withStyle(ChatFormatting.GRAY));
		cleanup();
	}

	/* ---------------------------------------------------------------------
	 * Messaging helpers
	 * ------------------------------------------------------------------- */

	public void broadcast(Component message) {
		// Only online participants get the message. Offline entries are skipped, not queued.
		for (HuntPlayer p : players.values()) {
			ServerPlayer sp = serverPlayer(p.uuid);
			if (sp != null) sp.sendSystemMessage(message);
		}
	}

	public void playToAll(net.minecraft.sounds.SoundEvent sound, float volume, float pitch) {
		for (HuntPlayer p : players.values()) {
			ServerPlayer sp = serverPlayer(p.uuid);
			if (sp != null) sp.playNotifySound(sound, SoundSource.MASTER, volume, pitch);
		}
	}

	/**
	 * Unwraps a holder-wrapped sound and uses the same delivery as the plain overload.
	 */
	public void playToAll(net.minecraft.core.Holder<net.minecraft.sounds.SoundEvent> sound, float volume, float pitch) {
		playToAll(sound.value(), volume, pitch);
	}

	public void log(String message) {
		// Silent unless verbose is on in the settings.
		if (settings.verbose) BloodTower.LOGGER.info("[traque] {}", message);
	}

	/** Reconnect handling: re-show the bar and reapply invulnerability in arena. */
	public void onPlayerReconnect(ServerPlayer sp) {
		// The name is refreshed, since the profile name may have changed since joining.
		HuntPlayer p = players.get(sp.getUUID());
		if (p == null) return;
		p.name = sp.getGameProfile().getName();
		if (bar != null) bar.addPlayer(sp);
		// The state was handed back on disconnect; save it again before the game takes over the
		// inventory (in the shop, before the arena entry does).
		if (phase.inGame() || phase == HuntPhase.SHOP) saveState(p);
		// Only players still alive in the match get invulnerability, the team and their loadout
		// back. Eliminated players keep whatever state they reconnect with.
		if (phase.inGame() && p.alive()) {
			sp.setInvulnerable(true);
			addToHiddenTeam(sp);
			applyRoleLoadout(p);
		}
	}

	/** Disconnection: keep the match coherent (and the seeker count positive). */
	public void onPlayerDisconnect(ServerPlayer sp) {
		// The snapshot is handed back first, so a player who drops out keeps their own items and
		// position. The entry stays in the map.
		HuntPlayer p = players.get(sp.getUUID());
		if (p == null) return;
		sp.setInvulnerable(false);
		restore(p);
		// Outside the game, or for players already out, there is nothing else to fix.
		if (!phase.inGame() || !p.alive()) return;
		// The last seeker leaving is replaced by a random hider.
		if (p.role.hunts() && seekers().size() == 1) {
			List<HuntPlayer> pool = hiders();
			if (!pool.isEmpty()) {
				HuntPlayer next = pool.get(random.nextInt(pool.size()));
				// The leaver becomes a spectator and a random hider takes over. Returning here
				// skips the win check, since a seeker exists again.
				p.role = Role.SPECTATOR;
				promoteToSeeker(next);
				broadcast(Component.translatable("bloodtower.hunt.seeker_left", next.name)
						.withStyle(ChatFormatting.GOLD));
				return;
			}
		}
		// Any other in-game leaver turns spectator. The win check then handles an emptied side.
		p.role = Role.SPECTATOR;
		checkEnd();
	}

	/** Test hook: shorten the phase clock. */
	public void debugSetTicksLeft(int ticks) { this.ticksLeft = Math.max(0, ticks); }
}
