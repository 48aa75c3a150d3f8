/*
 * Runs one round of a hidden-role chase game on a Minecraft server, from lobby sign-up through
 * role assignment, a timed prep phase, a timed hunt and a short recap before everyone is reset. An
 * outside caller is expected to call tick() once per server tick, and that call drives the phase
 * countdown, the boss bar, killer credits, corpse particles, note pickup, nerve drain and arena
 * hazards. Knife, revolver, strike, door and corpse events come in through public methods. Deaths
 * go through one kill() path, which leaves a corpse marker and rechecks the win conditions. The
 * players map, corpses, notes and locked doors are shared state, and cleanup() clears them at the
 * end of a round.
 */
package com.belrovio.bloodtower.harpy;

import com.belrovio.bloodtower.BloodTower;
import com.belrovio.bloodtower.BloodTowerItems;
import com.belrovio.bloodtower.task.TaskService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A live round of The Holy Harpy.
 *
 * Round flow: {@code LOBBY} (everyone joins the creator) → {@code PREP} →
 * {@code HUNT} (the chase) → {@code END} (a recap, then everyone back to
 * the lobby). The round also ends when all killers are dead or when at most
 * one innocent remains alive.
 *
 * Every player is messaged directly in chat, and every broadcast is logged.
 */
public final class HarpyGame {

    /**
     * The phases run in declaration order; tick() moves PREP to HUNT and HUNT to END when the
     * timer runs out, and end() can jump to END early.
     */
    public enum Phase {LOBBY, PREP, HUNT, END}

    /** Fewest players needed to start a round. */
    public static final int MIN_PLAYERS = 4;

    /**
     * Every corpse marker entity gets this tag, so sweep() can find leftover markers even after
     * the corpses map is gone.
     */
    private static final String CORPSE_TAG = "bloodtower_harpy_corpse";

    /** A killed player's body. */
    public static final class Corpse {
        /**
         * The dead player's id, not the id of the marker entity; the marker's id is the key in the
         * corpses map.
         */
        public final UUID victim;
        public final String victimName;
        /**
         * Where the player died; markCorpses() puts particles here and reportCorpse() broadcasts
         * it.
         */
        public final Vec3 pos;
        /** Lies in the deep region; no particles mark it. */
        public final boolean inDeep;
        /** A corpse is reported only once. */
        public boolean reported = false;

        Corpse(UUID victim, String victimName, Vec3 pos, boolean inDeep) {
            this.victim = victim;
            this.victimName = victimName;
            this.pos = pos;
            this.inDeep = inDeep;
        }
    }

    private final MinecraftServer server;
    private final UUID creator;
    /**
     * One source for the shuffle seeds, the backfire roll and the random framed name, so all round
     * randomness flows from here.
     */
    private final RandomSource random = RandomSource.create();

    /**
     * Join order of players waiting in the lobby; the list only changes while the phase is LOBBY.
     */
    private final List<UUID> lobby = new ArrayList<>();
    /** Names of lobby members by id. */
    private final Map<UUID, String> knownNames = new HashMap<>();
    /**
     * Filled in shuffled order by start(), and a LinkedHashMap keeps that order, so roster, recap
     * and message order do not show join order.
     */
    private final Map<UUID, HarpyPlayer> players = new LinkedHashMap<>();
    /** Locked doors and who locked them. */
    private final Map<BlockPos, UUID> lockedDoors = new HashMap<>();
    /** One marker per body, by entity id. */
    private final Map<UUID, Corpse> corpses = new HashMap<>();
    /** Dropped notes: position → framed suspect. Picked up by walking over. */
    private final Map<Vec3, String> notes = new HashMap<>();

    /**
     * Starts at LOBBY; tick() does nothing until start() moves it on.
     */
    private Phase phase = Phase.LOBBY;
    /** Ticks left in the current timed phase. */
    private int phaseTicks = 0;
    /**
     * One-way latch: once set, end() and checkWin() do nothing, so a second death in the same
     * event cannot end the round twice.
     */
    private boolean ended = false;
    /**
     * Counts ticks up to 10; each time it reaches 10 the corpse, note, nerve and hazard checks
     * run, so those run every half second at 20 ticks per second.
     */
    private int particleTimer = 0;
    /**
     * Created lazily by openBar() and reused across phases; closeBar() sets it back to null.
     */
    @Nullable
    private ServerBossEvent bar;

    // ================= ECONOMY ============
    public int startingCredits = 10;
    /**
     * At 8 seconds the coin timer fires every 160 ticks, and each living killer gains one credit.
     */
    public int coinEverySeconds = 8;

    // ================= NERVES =============
    /** Nerve check interval in ticks. */
    private static final int NERVE_INTERVAL = 10;
    private int nerveTimer = 0;

    // ================= STORY =======
    /** Nearby players needed to count as a crowd. */
    public int crowdCount = 2;
    /** Radius (blocks) in which other players count towards the crowd. */
    public double crowdRange = 12;
    /** Nerve lost per check when not in a crowd. */
    public float drainAlone = 0.20f;
    /** Nerve lost per check in a crowd. */
    public float drainCrowded = 0.55f;
    /** Nerve won back by a task. */
    public float taskRecovery = 1.6f;

    // ================= ROUND SETTINGS ==
    private int coinTimer = 0;
    /**
     * Converted to ticks by multiplying by 20, so 30 seconds becomes 600 ticks of prep.
     */
    public int prepSeconds = 30;
    /**
     * Ten minutes, which is 12000 ticks of hunt.
     */
    public int roundSeconds = 10 * 60;
    /**
     * Compared against nextFloat() in innocentStrike(); at 0.5 about half of all innocent swings
     * kill the swinger.
     */
    public float backfireChance = 0.5f;
    public int bladeWindupTicks = 24;
    public int bladeMaxHoldTicks = 100;

    /**
     * Only the creator's name is recorded here; the creator enters the lobby list only through
     * join().
     */
    public HarpyGame(MinecraftServer server, UUID creator, String creatorName) {
        this.server = server;
        this.creator = creator;
        knownNames.put(creator, creatorName);
    }

    // ================= ACCESS ================

    public Phase phase() {
        return phase;
    }

    /** True while a round is running (prep or hunt). */
    public boolean inProgress() {
        return phase == Phase.PREP || phase == Phase.HUNT;
    }

    public UUID creator() {
        return creator;
    }

    public MinecraftServer server() {
        return server;
    }

    public int secondsLeft() {
        // Integer division rounds down, so 39 ticks left shows as 1 second; the max keeps it at 0
        // or above.
        return Math.max(0, phaseTicks / 20);
    }

    @Nullable
    public HarpyPlayer player(UUID id) {
        return players.get(id);
    }

    public List<HarpyPlayer> players() {
        // Returns a copy, so callers can loop over it while kills change the players map.
        return List.copyOf(players.values());
    }

    /** Names in the lobby or the running round. */
    public List<String> roster() {
        List<String> names = new ArrayList<>();
        if (phase == Phase.LOBBY) {
            // During the lobby the names come from knownNames, and "?" stands in for an id that
            // has no stored name.
            lobby.forEach(id -> names.add(knownNames.getOrDefault(id, "?")));
        } else {
            players.values().forEach(p -> names.add(p.name));
        }
        return names;
    }

    public HarpyArenaData arena() {
        return HarpyArenaData.get(server);
    }

    @Nullable
    public ServerPlayer online(UUID id) {
        return server.getPlayerList().getPlayer(id);
    }

    public long aliveInnocents() {
        // Counts vigilantes along with plain innocents, because only the killer role is left out.
        return players.values().stream().filter(p -> p.alive && !p.isKiller()).count();
    }

    // ================= LOBBY LIFECYCLE =======

    public boolean join(ServerPlayer player) {
        // Joining works only in the lobby, and a second join by the same player is refused.
        if (phase != Phase.LOBBY || lobby.contains(player.getUUID())) return false;
        lobby.add(player.getUUID());
        knownNames.put(player.getUUID(), player.getGameProfile().getName());
        broadcastKey("bloodtower.harpy.joined", player.getGameProfile().getName(), lobby.size());
        return true;
    }

    public boolean leave(ServerPlayer player) {
        // Leaving is allowed only before the round starts, and the player's entry in knownNames
        // stays behind.
        if (phase != Phase.LOBBY) return false;
        if (lobby.remove(player.getUUID())) {
            broadcastKey("bloodtower.harpy.left", player.getGameProfile().getName());
            return true;
        }
        return false;
    }

    /** @return null on success, otherwise the chat error line */
    @Nullable
    public Component start() {
        // The checks run in order (phase, player count, arena), and the first one that fails
        // returns its message, so nothing changes until all three pass.
        if (phase != Phase.LOBBY) return Component.translatable("bloodtower.harpy.error.already_started");
        if (lobby.size() < MIN_PLAYERS)
            return Component.translatable("bloodtower.harpy.error.not_enough", MIN_PLAYERS);
        if (!arena().isConfigured()) return Component.translatable("bloodtower.harpy.error.no_arena");

        List<UUID> order = new ArrayList<>(lobby);
        // The shuffle uses a java.util.Random seeded from the round's RandomSource.
        Collections.shuffle(order, new Random(random.nextLong()));
        players.clear();
        // Rebuilds the round roster from scratch, so no HarpyPlayer state carries over from a
        // previous round.
        for (UUID id : order) players.put(id, new HarpyPlayer(id, knownNames.getOrDefault(id, "?")));

        assignRoles();
        // Only killers get starting credits; everyone else keeps what the HarpyPlayer constructor
        // sets.
        for (HarpyPlayer p : players.values()) if (p.isKiller()) p.credits = startingCredits;
        // Clears doors and corpses left over from an earlier round before the new prep phase
        // begins.
        lockedDoors.clear();
        clearCorpses();
        beginPhase(Phase.PREP);
        return null;
    }

    private void assignRoles() {
        // A second shuffle, separate from the roster order, picks the roles, so a player's place
        // in the roster says nothing about their role.
        List<HarpyPlayer> pool = new ArrayList<>(players.values());
        Collections.shuffle(pool, new Random(random.nextLong()));
        int i = 0;
        pool.get(i++).role = HarpyPlayer.Role.KILLER;              // always at least one
        // Role counts by group size: 4 players give 1 killer and 3 innocents, 5 give 1 killer, 1
        // vigilante and 3 innocents, and 10 or more give 2 killers, 1 vigilante and the rest
        // innocents.
        if (pool.size() >= 10) pool.get(i++).role = HarpyPlayer.Role.KILLER;
        if (pool.size() >= 5) pool.get(i++).role = HarpyPlayer.Role.VIGILANTE;
        // everyone else stays INNOCENT
        for (HarpyPlayer p : players.values()) {
            ServerPlayer sp = online(p.uuid);
            if (sp == null) continue;
            sp.connection.send(new ClientboundSetTitleTextPacket(
                    Component.translatable("bloodtower.harpy.role." + p.role.id()).withStyle(p.role.color)));
            sp.connection.send(new ClientboundSetSubtitleTextPacket(
                    Component.translatable("bloodtower.harpy.role." + p.role.id() + ".sub")));
            sp.sendSystemMessage(Component.translatable("bloodtower.harpy.role." + p.role.id() + ".sub"));
        }
    }

    // ================= PHASES =================

    private void beginPhase(Phase next) {
        // The phase is set before the switch, so helpers such as forEach() already see the new
        // phase.
        phase = next;
        switch (next) {
            case PREP -> {
                // Setting the countdown also restarts it, and updateBar() divides by the same
                // total to get the bar's progress.
                phaseTicks = prepSeconds * 20;
                openBar(Component.translatable("bloodtower.harpy.bar.prep"), BossEvent.BossBarColor.GREEN);
                broadcastKey("bloodtower.harpy.announce.prep", prepSeconds);
                titleAll(Component.translatable("bloodtower.harpy.title.prep"),
                        Component.translatable("bloodtower.harpy.title.prep.sub"));
                playAll(SoundEvents.BELL_BLOCK);
            }
            case HUNT -> {
                phaseTicks = roundSeconds * 20;
                openBar(Component.translatable("bloodtower.harpy.bar.hunt"), BossEvent.BossBarColor.RED);
                // Weapons go out before applyRoleTraits(), and openBar() has already added every
                // player to the bar, so the trait step can then remove the killers.
                giveWeapons();
                applyRoleTraits();
                for (HarpyPlayer p : players.values()) {
                    ServerPlayer sp = online(p.uuid);
                    if (p.isKiller() && sp != null) {
                        sp.sendSystemMessage(Component.translatable("bloodtower.harpy.shop.hint"));
                    }
                }
                broadcastKey("bloodtower.harpy.announce.start");
                titleAll(Component.translatable("bloodtower.harpy.title.hunt"),
                        Component.translatable("bloodtower.harpy.title.hunt.sub"));
                playAll(SoundEvents.WITHER_SPAWN);
            }
            case END -> {
                // The recap lasts 300 ticks, which is 15 seconds, before tick() calls cleanup().
                phaseTicks = 300;
                openBar(Component.translatable("bloodtower.harpy.bar.end"), BossEvent.BossBarColor.PURPLE);
            }
            default -> {
            }
        }
    }

    /** Killers are fed and hidden from the boss bar, innocents see it. */
    private void applyRoleTraits() {
        // openBar() already added every online player, so the addPlayer call for non-killers is a
        // repeat; the second loop below takes killers off the bar for the hunt.
        for (HarpyPlayer p : players.values()) {
            ServerPlayer sp = online(p.uuid);
            if (sp == null) continue;
            if (p.isKiller()) {
                // Fills hunger and saturation to the maximum of 20, so killers start the hunt
                // fully fed.
                sp.getFoodData().setFoodLevel(20);
                sp.getFoodData().setSaturation(20.0F);
            } else if (bar != null) {
                bar.addPlayer(sp);
            }
        }
        if (bar != null) {
            for (HarpyPlayer p : players.values()) {
                ServerPlayer sp = online(p.uuid);
                if (sp != null && p.isKiller()) bar.removePlayer(sp);
            }
        }
    }

    private void giveWeapons() {
        for (HarpyPlayer p : players.values()) {
            ServerPlayer sp = online(p.uuid);
            if (sp == null) continue;
            if (p.role == HarpyPlayer.Role.KILLER) {
                // Slot 0 is overwritten whatever it held; plain innocents get no weapon.
                sp.getInventory().setItem(0, new ItemStack(BloodTowerItems.HARPY_KNIFE.get()));
            } else if (p.role == HarpyPlayer.Role.VIGILANTE) {
                sp.getInventory().setItem(0, new ItemStack(BloodTowerItems.HARPY_REVOLVER.get()));
            }
            // Pushes the inventory change to the client.
            sp.containerMenu.broadcastChanges();
        }
    }

    // ================= SHOP =================

    /** Use one shop item on yourself. Passives refuse with a note. */
    public boolean useGadget(ServerPlayer sp, HarpyShopItem item) {
        HarpyPlayer me = players.get(sp.getUUID());
        // Returns false only when the user is not a living round player during the hunt; every
        // other path returns true, even when nothing happened.
        if (me == null || !me.alive || phase != Phase.HUNT) return false;

        // Passive items skip consume() entirely, while an active item whose charge cannot be taken
        // stops here with the spent message.
        if (!item.passive && !me.consume(item)) {
            sp.sendSystemMessage(Component.translatable("bloodtower.harpy.item.spent"), true);
            return true;
        }
        switch (item) {
            case LOCKPICK -> sp.sendSystemMessage(
                    Component.translatable("bloodtower.harpy.lockpick.armed"), true);
            case FIRECRACKER -> {
                // Loud, brief, identity-free distraction.
                Vec3 at = sp.position().add(sp.getLookAngle().scale(12));
                for (HarpyPlayer other : players.values()) {
                    ServerPlayer osp = online(other.uuid);
                    if (osp != null) osp.playNotifySound(SoundEvents.GENERIC_EXPLODE.value(),
                            SoundSource.MASTER, 0.7f, 1.6f);
                }
                broadcastKey("bloodtower.harpy.firecracker.bang");
                arena().level(server).sendParticles(ParticleTypes.SMOKE,
                        at.x, at.y + 1, at.z, 20, 0.4, 0.4, 0.4, 0.02);
            }
            case NOTE -> dropNote(sp, me);
            case DELUSION -> {
                // The charge has already been taken by this point, so finding no target still uses
                // it up.
                HarpyPlayer mark = nearestInnocent(sp, me);
                if (mark == null) {
                    sp.sendSystemMessage(Component.translatable("bloodtower.harpy.delusion.nobody"), true);
                    return true;
                }
                ServerPlayer marked = online(mark.uuid);
                if (marked != null) {
                    marked.playNotifySound(SoundEvents.GENERIC_EXPLODE.value(),
                            SoundSource.MASTER, 0.7f, 1.6f);
                    // The marked player gets a framing message naming a random living non-killer,
                    // chosen by falseName().
                    marked.sendSystemMessage(Component.translatable(
                            "bloodtower.harpy.delusion.felt", falseName(me)));
                }
                sp.sendSystemMessage(Component.translatable(
                        "bloodtower.harpy.delusion.cast", mark.name), true);
            }
            case REVOLVER -> {
                // Adds a new revolver and marks the bullet as unspent, so the buyer can fire once.
                sp.getInventory().add(new ItemStack(BloodTowerItems.HARPY_REVOLVER.get()));
                me.bulletSpent = false;
                sp.sendSystemMessage(Component.translatable("bloodtower.harpy.revolver.bought"), true);
            }
            // Covers passive items and any item without a case above; nothing beyond the message
            // happens.
            default -> {
                sp.sendSystemMessage(Component.translatable("bloodtower.harpy.item.passive"), true);
                return true;
            }
        }
        return true;
    }

    /** The nearest living non-Killer — the Delusion's victim. */
    private HarpyPlayer nearestInnocent(ServerPlayer from, HarpyPlayer self) {
        HarpyPlayer best = null;
        double bestDist = Double.MAX_VALUE;
        for (HarpyPlayer other : players.values()) {
            ServerPlayer osp = online(other.uuid);
            // Skips offline players, the caster, the dead and killers; if no one is left, the
            // method returns null.
            if (osp == null || other == self || !other.alive || other.isKiller()) continue;
            // Compares squared distances, which gives the same ordering as real distances without
            // a square root.
            double d = osp.distanceToSqr(from);
            if (d < bestDist) {
                bestDist = d;
                best = other;
            }
        }
        return best;
    }

    /** A random living innocent's name — the note frames them falsely. */
    private String falseName(HarpyPlayer killer) {
        List<HarpyPlayer> innocents = new ArrayList<>();
        for (HarpyPlayer p : players.values()) {
            // Leaves out the given killer, dead players and all killers; with no candidates the
            // name is "?".
            if (p.alive && !p.isKiller() && p != killer) innocents.add(p);
        }
        return innocents.isEmpty() ? "?" :
                innocents.get(random.nextInt(innocents.size())).name;
    }

    private void dropNote(ServerPlayer sp, HarpyPlayer killer) {
        String accused = falseName(killer);
        Vec3 at = sp.position();
        // Notes are keyed by exact position, so a second note dropped at the very same spot
        // replaces the first.
        notes.put(at, accused);
        arena().level(server).sendParticles(ParticleTypes.WHITE_ASH,
                at.x, at.y + 0.2, at.z, 12, 0.2, 0.02, 0.2, 0);
        sp.sendSystemMessage(Component.translatable("bloodtower.harpy.note.dropped", accused), true);
    }

    /** True while this player carries at least one charge to force a door. */
    public boolean hasLockpickCharge(HarpyPlayer p) {
        // Only reads the charge count; forceDoor() is where a charge is actually used up.
        return p.chargesOf(HarpyShopItem.LOCKPICK) > 0;
    }

    // ================= TICK =================

    public void tick() {
        // A lobby does not tick, so the timer, bar and economy stay idle until start().
        if (phase == Phase.LOBBY) return;

        // The countdown stops at 0, and the transition check at the end of the method then fires
        // on every tick until the phase changes.
        if (phaseTicks > 0) phaseTicks--;
        updateBar();

        // Killer economy: credits and a hot meal, over and over.
        if (phase == Phase.HUNT && ++coinTimer >= coinEverySeconds * 20) {
            coinTimer = 0;
            for (HarpyPlayer p : players.values()) {
                ServerPlayer sp = online(p.uuid);
                if (p.isKiller() && p.alive) {
                    p.credits++;
                    // keep the Killer fed
                    if (sp != null) {
                        sp.getFoodData().setFoodLevel(20);
                        sp.getFoodData().setSaturation(20.0F);
                    }
                }
            }
        }

        // The menus refresh once a second.
        if (phaseTicks % 20 == 0) {
            HarpyMenuService.broadcast(server);
        }

        // Bodies are marked now and then; standing on a note opens it.
        if (++particleTimer >= 10) {
            particleTimer = 0;
            markCorpses();
            pickUpNotes();
            // Hunt: nerves and hazards.
            if (phase == Phase.HUNT) {
                tickNerve();
                tickHazards();
            }
        }

        // This runs after the other steps in the same tick, so the last second still gets its bar
        // update and menu refresh.
        if (phaseTicks <= 0) {
            switch (phase) {
                case PREP -> beginPhase(Phase.HUNT);
                case HUNT -> end("bloodtower.harpy.end.time");
                // After the 300-tick recap, cleanup() resets every player and hands the game back
                // to HarpyManager.
                case END -> cleanup();
                default -> {
                }
            }
        }
    }

    // ============= SUSPENSE =============

    /** Red dust over every body outside the deep region. */
    private void markCorpses() {
        ServerLevel level = arena().level(server);
        for (Corpse corpse : corpses.values()) {
            // Bodies in the deep region get no particles, so they can only be found by searching.
            if (corpse.inDeep) continue;
            level.sendParticles(DustParticleOptions.REDSTONE,
                    corpse.pos.x, corpse.pos.y + 0.2, corpse.pos.z,
                    6, 0.3, 0.05, 0.3, 0);
        }
    }

    // ============= NERVES =============

    /**
     * Every few ticks each living player loses nerve; how much depends on
     * whether enough other living players are nearby to count as a crowd.
     * Innocents with low nerve suffer psychosis effects.
     */
    private void tickNerve() {
        for (HarpyPlayer p : players.values()) {
            ServerPlayer sp = online(p.uuid);
            if (sp == null || !p.alive) continue;

            // How many companions are nearby?
            int crowd = 0;
            for (HarpyPlayer other : players.values()) {
                ServerPlayer osp = online(other.uuid);
                if (osp == null || other == p || !other.alive) continue;
                if (osp.distanceToSqr(sp) <= crowdRange * crowdRange) crowd++;
            }

            // At least crowdCount companions counts as a crowd. With the defaults, a player drains
            // 0.55 per check (3.3 per second) with 2 or more companions and 0.20 per check (1.2
            // per second) otherwise.
            float drain = crowd >= crowdCount ? drainCrowded : drainAlone;

            // Nerve never goes below 0; nothing in this class raises it again.
            p.mood = Math.max(0, p.mood - drain);

            // The Killer's nerve drops too, but his screen stays still.
            if (!p.isKiller()) applyPsychosis(sp, p);
        }
    }

    /** Nausea, and slowness when nerve is very low. */
    private void applyPsychosis(ServerPlayer sp, HarpyPlayer p) {
        // Above 40 nothing happens. From 16 to 40 the player gets 60 ticks of nausea, and at 15 or
        // below 90 ticks of nausea plus 60 ticks of slowness. Because this runs every 10 ticks,
        // the effects keep being renewed while nerve stays low.
        if (p.mood > 40) return;
        if (p.mood <= 15) {
            // The two false flags make the effect non-ambient and without particles.
            sp.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 90, 0, false, false));
            sp.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 0, false, false));
        } else {
            sp.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 60, 0, false, false));
        }
    }

    /**
     * Kill zones kill the living at once; anyone who stays out of bounds
     * too long is lost.
     */
    private void tickHazards() {
        HarpyArenaData arena = arena();
        for (HarpyPlayer p : players.values()) {
            ServerPlayer sp = online(p.uuid);
            if (sp == null || !p.alive) continue;
            // The kill-zone check comes first and skips the out-of-bounds count for that player,
            // and the corpse inherits the deep flag of that spot.
            if (arena.inKillZone(sp.position())) {
                broadcastKey("bloodtower.harpy.hazard.killed", p.name);
                kill(p, sp.position(), arena.inDeep(sp.position()));
                continue;
            }
            if (arena.outOfBounds(sp.position())) {
                // Each check adds 10 ticks, so a player dies after 12 checks in a row outside, or
                // 120 ticks (6 seconds). The warning counts down 6 - ticks/20: 10 ticks shows 6,
                // 20 shows 5, 110 shows 1.
                p.outOfBoundsTicks += 10; // hazards are checked every 10 ticks
                if (p.outOfBoundsTicks >= 120) {
                    broadcastKey("bloodtower.harpy.hazard.strayed", p.name);
                    kill(p, sp.position(), false);
                    continue;
                }
                sp.sendSystemMessage(Component.translatable("bloodtower.harpy.hazard.warning",
                        6 - p.outOfBoundsTicks / 20), true);
            } else {
                // Stepping back inside resets the count, so only one unbroken stay outside can
                // kill.
                p.outOfBoundsTicks = 0;
            }
        }
    }

    /** Walk over a note to open it — each note is read once. */
    private void pickUpNotes() {
        if (notes.isEmpty()) return;
        Iterator<Map.Entry<Vec3, String>> it = notes.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Vec3, String> note = it.next();
            for (HarpyPlayer p : players.values()) {
                ServerPlayer sp = online(p.uuid);
                // Notes are the killers' own, left for the others to find.
                if (sp == null || !p.alive || p.isKiller()) continue;
                // Pickup range is 2 blocks, since the squared distance is compared against 4.
                if (sp.position().distanceToSqr(note.getKey()) > 4) continue;
                sp.sendSystemMessage(Component.translatable(
                        "bloodtower.harpy.note.found", note.getValue()));
                sp.playNotifySound(SoundEvents.BOOK_PAGE_TURN, SoundSource.MASTER, 1f, 1f);
                // Removing through the iterator is the safe way to drop the entry mid-loop. The
                // break gives the note to the first qualifying player in roster order only.
                it.remove();
                break;
            }
        }
    }

    // ================= DEATHS =================

    /** Called by the knife: finish the victim. */
    public void knifeKill(HarpyPlayer killer, HarpyPlayer victim) {
        ServerPlayer victimSp = online(victim.uuid);
        if (!victim.alive || victimSp == null) return;
        // The deep flag is read while the victim is still where they were hit, before kill() turns
        // them into a spectator.
        boolean inDeep = arena().inDeep(victimSp.position());
        kill(victim, victimSp.position(), inDeep);
        // Players within 14 blocks hear the strike, unless it happened in the deep region.
        if (!inDeep) for (HarpyPlayer p : players.values()) {
            ServerPlayer sp = online(p.uuid);
            // Everyone within 14 blocks except the victim hears the hurt sound, the killer
            // included, and a strike in the deep region makes no sound at all.
            if (sp != null && sp.distanceToSqr(victimSp) <= 14 * 14 && p != victim) {
                sp.playNotifySound(SoundEvents.PLAYER_HURT, SoundSource.MASTER, 0.8f, 0.7f);
            }
        }
        ServerPlayer killerSp = online(killer.uuid);
        if (killerSp != null) {
            killerSp.sendSystemMessage(Component.translatable("bloodtower.harpy.kill.done", victim.name), true);
        }
    }

    public void revolverShot(HarpyPlayer shooter, HarpyPlayer target) {
        // The bullet counts as spent even when the target is offline and nothing else happens.
        shooter.bulletSpent = true;
        ServerPlayer targetSp = online(target.uuid);
        if (targetSp == null) return;

        // The shot itself first, then the accounting.
        broadcastKey("bloodtower.harpy.gunshot", shooter.name);
        for (HarpyPlayer p : players.values()) {
            ServerPlayer sp = online(p.uuid);
            if (sp != null) sp.playNotifySound(SoundEvents.GENERIC_EXPLODE.value(),
                    SoundSource.MASTER, 0.7f, 1.6f);
        }

        // The target dies before anyone's role is checked; a killer who shoots an innocent gets no
        // penalty.
        kill(target, targetSp.position(), false);
        if (target.isKiller()) {
            broadcastKey("bloodtower.harpy.gun.justice", shooter.name, target.name);
        } else if (!shooter.isKiller()) {
            // Shooting an innocent costs a shooter who is not a killer their life.
            ServerPlayer shooterSp = online(shooter.uuid);
            broadcastKey("bloodtower.harpy.gun.backfire", shooter.name, target.name);
            // If the shooter is offline, the shooter's corpse is placed at the target's position
            // instead.
            kill(shooter, shooterSp != null ? shooterSp.position() : targetSp.position(), false);
        }
    }

    /** The split decision when an Innocent swings at someone. */
    public boolean innocentStrike(HarpyPlayer attacker, HarpyPlayer target) {
        ServerPlayer sp = online(attacker.uuid);
        // Returns true when the swing backfired and the attacker died. The target is never harmed
        // here, and an offline attacker on a backfire roll still returns true without dying.
        if (random.nextFloat() < backfireChance) {
            if (sp != null) {
                sp.sendSystemMessage(Component.translatable("bloodtower.harpy.backfire"), true);
                kill(attacker, sp.position(), arena().inDeep(sp.position()));
            }
            return true;
        }
        if (sp != null) sp.sendSystemMessage(Component.translatable("bloodtower.harpy.strike.nothing"), true);
        return false;
    }

    private void kill(HarpyPlayer victim, Vec3 where, boolean inDeep) {
        // Killing an already dead player does nothing, so repeated hazard or shot kills can't make
        // extra corpses.
        if (!victim.alive) return;
        victim.alive = false;

        spawnCorpse(victim, where, inDeep);

        ServerPlayer sp = online(victim.uuid);
        if (sp != null) {
            sp.connection.send(new ClientboundSetTitleTextPacket(Component.translatable("bloodtower.harpy.you_died")));
            sp.connection.send(new ClientboundSetSubtitleTextPacket(
                    Component.translatable("bloodtower.harpy.you_died.sub")));
            // Dead players become spectators with an empty inventory for the rest of the round;
            // cleanup() puts them back into adventure mode.
            sp.setGameMode(GameType.SPECTATOR);
            for (int slot = 0; slot < sp.getInventory().getContainerSize(); slot++) {
                sp.getInventory().setItem(slot, ItemStack.EMPTY);
            }
        }
        // Every death ends in a win check, so the last kill of a round ends it at once.
        checkWin();
    }

    /**
     * One player, one corpse: an interaction marker where the body lies,
     * tagged so leftovers can be swept later.
     */
    private void spawnCorpse(HarpyPlayer victim, Vec3 where, boolean inDeep) {
        ServerLevel level = arena().level(server);
        CompoundTag tag = new CompoundTag();
        // Builds the tag of a 1.4 by 1.0 interaction entity that responds to clicks, which is how
        // players can click a body to report it.
        tag.putString("id", "minecraft:interaction");
        tag.putFloat("width", 1.4f);
        tag.putFloat("height", 1.0f);
        tag.putBoolean("response", true);
        ListTag pos = new ListTag();
        pos.add(DoubleTag.valueOf(where.x));
        pos.add(DoubleTag.valueOf(where.y));
        pos.add(DoubleTag.valueOf(where.z));
        tag.put("Pos", pos);
        // The callback moves the entity to the exact death position before it is returned and
        // added to the level.
        Entity marker = EntityType.loadEntityRecursive(tag, level, spawned -> {
            spawned.moveTo(where.x, where.y, where.z, 0, 0);
            return spawned;
        });
        // If the entity cannot be built, no corpse is recorded and that body cannot be reported.
        if (marker != null) {
            marker.addTag(CORPSE_TAG);
            level.addFreshEntity(marker);
            // The key is the marker's entity id, which lets corpseFor() map a clicked entity
            // straight to its corpse.
            corpses.put(marker.getUUID(), new Corpse(victim.uuid, victim.name, where, inDeep));
        }
    }

    /** The corpse behind an interaction entity, if it is one of ours. */
    @Nullable
    public Corpse corpseFor(Entity entity) {
        return corpses.get(entity.getUUID());
    }

    /** Report a found corpse: exactly once, broadcast to everyone. */
    public void reportCorpse(ServerPlayer finder, Corpse corpse) {
        HarpyPlayer p = players.get(finder.getUUID());
        // Only living round players can report; spectators and outsiders are ignored silently.
        if (p == null || !p.alive) return; // the dead do not report
        if (corpse.reported) {
            finder.sendSystemMessage(Component.translatable("bloodtower.harpy.corpse.known"), true);
            return;
        }
        corpse.reported = true;
        p.reports++;
        // The coordinates are cast to int, which cuts toward zero, so x = -3.7 is announced as -3.
        broadcastKey("bloodtower.harpy.corpse.reported", p.name, corpse.victimName,
                (int) corpse.pos.x, (int) corpse.pos.y, (int) corpse.pos.z);
        for (HarpyPlayer other : players.values()) {
            ServerPlayer sp = online(other.uuid);
            if (sp != null) sp.playNotifySound(SoundEvents.BELL_BLOCK, SoundSource.MASTER, 0.8f, 0.6f);
        }
    }

    // ================= DOORS =================

    public boolean isLocked(BlockPos door) {
        return lockedDoors.containsKey(door);
    }

    /** Locks an unlocked door or unlocks a locked one. */
    public void toggleLock(ServerPlayer actor, BlockPos door) {
        // Any living round player may lock or unlock any door; the stored locker id is not read by
        // this class.
        HarpyPlayer p = players.get(actor.getUUID());
        if (p == null || !p.alive) return; // the dead do not touch the doors
        if (lockedDoors.containsKey(door)) {
            lockedDoors.remove(door);
            actor.sendSystemMessage(Component.translatable("bloodtower.harpy.door.unlocked"), true);
        } else {
            lockedDoors.put(door, actor.getUUID());
            actor.sendSystemMessage(Component.translatable("bloodtower.harpy.door.locked"), true);
        }
        // A null player argument means everyone near the door hears the sound, the actor included.
        actor.level().playSound(null, door, SoundEvents.IRON_DOOR_CLOSE, SoundSource.BLOCKS, 0.7f, 1.2f);
    }

    /**
     * Forcing a locked door unlocks it. A lockpick charge keeps it silent;
     * otherwise everyone within earshot hears it.
     */
    public void forceDoor(ServerPlayer killer, BlockPos door) {
        HarpyPlayer p = players.get(killer.getUUID());
        // The lock is removed before the charge check, so the door ends up unlocked whether or not
        // the forcing is silent.
        lockedDoors.remove(door);
        // A silent force needs both a charge and a successful consume(); otherwise the noisy path
        // below runs.
        if (p != null && hasLockpickCharge(p) && p.consume(HarpyShopItem.LOCKPICK)) {
            killer.sendSystemMessage(Component.translatable("bloodtower.harpy.lockpick.used"), true);
            return; // quiet
        }
        double heard = 24;
        killer.level().playSound(null, door, SoundEvents.WOODEN_DOOR_OPEN, SoundSource.BLOCKS, 1f, 0.6f);
        for (HarpyPlayer other : players.values()) {
            ServerPlayer sp = online(other.uuid);
            // Uses the door block's corner coordinates and a 24-block radius (squared 576);
            // players in range get both the sound and a chat warning.
            if (sp == null || sp.distanceToSqr(door.getX(), door.getY(), door.getZ()) > heard * heard) continue;
            sp.playNotifySound(SoundEvents.WOODEN_DOOR_OPEN, SoundSource.MASTER, 1f, 0.6f);
            sp.sendSystemMessage(Component.translatable("bloodtower.harpy.door.forced"), true);
        }
    }

    // ================= END =================

    private void checkWin() {
        if (ended) return;
        // Killers are checked first, so a round where the last killer and an innocent die together
        // counts as a killer loss.
        boolean killerAlive = players.values().stream().anyMatch(p -> p.alive && p.isKiller());
        if (!killerAlive) {
            end("bloodtower.harpy.end.killers_dead");
        } else if (aliveInnocents() <= 1) {
            end("bloodtower.harpy.end.killer_wins");
        }
    }

    public void end(String reasonKey) {
        if (ended) return;
        // Setting the latch first keeps nested kills during the recap from ending the round again.
        ended = true;
        broadcastKey(reasonKey);
        StringBuilder cast = new StringBuilder();
        for (HarpyPlayer p : players.values()) {
            if (cast.length() > 0) cast.append(", ");
            // The recap lists each player as "name = role id", in roster order, separated by
            // commas.
            cast.append(p.name).append(" = ").append(p.role.id());
        }
        broadcastKey("bloodtower.harpy.end.cast", cast.toString());
        BloodTower.LOGGER.info("[harpy] {} | cast: {}", reasonKey, cast);
        beginPhase(Phase.END);
    }

    /** Emergency stop — straight to cleanup. */
    public void abort() {
        // Sets the latch so no win check or end() can still fire, then skips the recap and cleans
        // up straight away.
        ended = true;
        broadcastKey("bloodtower.harpy.aborted");
        cleanup();
    }

    private void cleanup() {
        // The bar is closed first, so players who are offline keep no bar when they return.
        closeBar();
        clearCorpses();
        HarpyArenaData arena = arena();
        ServerLevel lobbyLevel = arena.level(server);
        for (HarpyPlayer p : players.values()) {
            ServerPlayer sp = online(p.uuid);
            if (sp == null) continue;
            // Offline players are skipped entirely, so they keep their inventory and game mode.
            for (int slot = 0; slot < sp.getInventory().getContainerSize(); slot++) {
                sp.getInventory().setItem(slot, ItemStack.EMPTY);
            }
            sp.setGameMode(GameType.ADVENTURE);
            // With no lobby position set, players are reset where they stand; with one, they go to
            // the centre of that block.
            if (arena.lobby != null) {
                sp.teleportTo(lobbyLevel, arena.lobby.getX() + 0.5, arena.lobby.getY(),
                        arena.lobby.getZ() + 0.5, sp.getYRot(), sp.getXRot());
            }
        }
        notes.clear();
        TaskService.clearAll();
        lockedDoors.clear();
        // The game hands itself back to HarpyManager only after all per-round state has been
        // cleared.
        HarpyManager.clear(this);
        HarpyMenuService.broadcast(server);
    }

    private void clearCorpses() {
        ServerLevel level = arena().level(server);
        // Only markers the level can still find by id are removed; the map is cleared anyway, and
        // sweep() can pick up the rest by tag.
        for (UUID id : corpses.keySet()) {
            Entity entity = level.getEntity(id);
            if (entity != null) entity.discard();
        }
        corpses.clear();
    }

    /** Remove leftover corpse markers from the level. */
    public static void sweep(ServerLevel level) {
        List<Entity> stale = new ArrayList<>();
        // The matches are collected first and discarded afterwards, so the entity collection is
        // not changed while it is being walked.
        for (Entity entity : level.getAllEntities()) {
            if (entity.getTags().contains(CORPSE_TAG))
                stale.add(entity);
        }
        stale.forEach(Entity::discard);
    }

    // ================= MESSAGES & BAR =================

    /** Everyone gets the chat line, and the game log records it. */
    public void broadcastKey(String key, Object... args) {
        Component message = Component.translatable(key, args);
        // The plain string form of the message goes to the server log before it is sent.
        BloodTower.LOGGER.info("[harpy] {}", message.getString());
        forEach(sp -> sp.sendSystemMessage(message));
    }

    private void titleAll(Component title, Component sub) {
        forEach(sp -> {
            sp.connection.send(new ClientboundSetTitleTextPacket(title));
            sp.connection.send(new ClientboundSetSubtitleTextPacket(sub));
        });
    }

    private void playAll(SoundEvent sound) {
        forEach(sp -> sp.playNotifySound(sound, SoundSource.MASTER, 0.8f, 1f));
    }

    private void openBar(Component name, BossEvent.BossBarColor color) {
        // One bar is reused across phases; only its name and colour change here.
        if (bar == null) bar = new ServerBossEvent(name, color, BossEvent.BossBarOverlay.PROGRESS);
        bar.setName(name);
        bar.setColor(color);
        // Every online round player is added, killers included, so the HUNT case has to remove
        // killers afterwards.
        for (HarpyPlayer p : players.values()) {
            ServerPlayer sp = online(p.uuid);
            if (sp != null) bar.addPlayer(sp);
        }
    }

    private void updateBar() {
        if (bar == null) return;
        // Must use the same totals as beginPhase(). For example, with 6000 of 12000 hunt ticks
        // left the bar shows 0.5.
        int total = switch (phase) {
            case PREP -> prepSeconds * 20;
            case HUNT -> roundSeconds * 20;
            default -> 300;
        };
        // The division is only done when total is above 0, and the result is clamped to between 0
        // and 1, which covers prep or round lengths set to zero.
        bar.setProgress(total <= 0 ? 0 : Math.max(0f, Math.min(1f, phaseTicks / (float) total)));
        if (phase == Phase.HUNT) {
            // During the hunt the bar name is rebuilt on every tick, showing the seconds left and
            // the living innocents.
            bar.setName(Component.translatable("bloodtower.harpy.bar.hunt_live",
                    secondsLeft(), aliveInnocents()));
        }
    }

    private void closeBar() {
        if (bar != null) {
            bar.removeAllPlayers();
            bar = null;
        }
    }

    /** Every online lobby member, or every online round player once the round has begun. */
    private void forEach(Consumer<ServerPlayer> action) {
        // Offline ids are skipped. After the lobby phase this targets the round roster, so lobby
        // members who were not in the round get nothing.
        for (UUID id : phase == Phase.LOBBY ? lobby : players.keySet()) {
            ServerPlayer sp = online(id);
            if (sp != null) action.accept(sp);
        }
    }
}
