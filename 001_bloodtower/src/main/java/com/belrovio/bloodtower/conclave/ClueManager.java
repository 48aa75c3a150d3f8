/*
 * Lays the day's clues from a TraceRecorder, keeps each as an Interaction entity in the zone
 * level, and handles what players do with them. spawnFromTraces clears the old set, then add
 * spawns one entity per clue and indexes it in byEntity, which clueFor uses to map a clicked
 * entity back to its Clue. interact routes a click to trample or examine; examine asks the
 * Storyteller to pick a reading, stores it on the clue, then offers a declaration that may be
 * broadcast to the town. tick draws particles on a ten-tick beat and, during the day, hints to
 * nearby players; clear, removeEntity and sweep remove the entities again.
 */
package com.belrovio.bloodtower.conclave;

import com.belrovio.bloodtower.game.Game;
import com.belrovio.bloodtower.game.GamePhase;
import com.belrovio.bloodtower.game.PlayerState;
import com.belrovio.bloodtower.game.info.InfoGenerator;
import com.belrovio.bloodtower.game.prompt.PromptKind;
import com.belrovio.bloodtower.net.PromptPayload;
import com.belrovio.bloodtower.zone.ZoneData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Interaction;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The clues out in the world: Interaction entities at the body and along the
 * tracks, tagged for the world sweep. Right-click examines; an evil player who
 * has not trampled yet may shift-right-click to trample one.
 */
public final class ClueManager {

    /**
     * Tag put on every spawned clue entity so sweep can find them without this manager's maps.
     */
    public static final String CLUE_TAG = "bloodtower_clue";

    private final Game game;
    /**
     * Every clue laid today, including ones whose entity failed to spawn or was trampled; tick and
     * hints skip unreadable ones.
     */
    private final List<Clue> clues = new ArrayList<>();
    /**
     * Entity UUID to clue, for clueFor; entries leave only through removeEntity or clear.
     */
    private final Map<UUID, Clue> byEntity = new HashMap<>();
    /**
     * Per-player countdown, in particle beats of ten ticks, before the next hint.
     */
    private final Map<UUID, Integer> hintCooldown = new HashMap<>();
    /**
     * Counts ticks up to ten between particle beats.
     */
    private int particleTimer = 0;

    public ClueManager(Game game) {
        this.game = game;
    }

    /** Clears the streets and lays clues from the night's traces. */
    public void spawnFromTraces(TraceRecorder traces) {
        // Clearing comes first, so yesterday's entities go even when investigation is switched
        // off.
        clear();
        ConclaveSettings cfg = game.settings().conclave;
        if (!cfg.investigationActive()) return;

        ServerLevel level = ZoneData.get(game.server()).level(game.server());
        // A strike without a death lays no body, but its position still keeps tracks away from it
        // below.
        boolean someoneDied = game.playersInSeatOrder().stream().anyMatch(p -> p.diedTonight);
        Vec3 strike = traces.strikePos();

        // A body where the strike landed, if someone died tonight.
        if (someoneDied && strike != null) {
            add(level, new Clue(Clue.Kind.BODY, strike, traces.escapeBearing(), false, cfg.examinationsPerClue));
        }

        // Tracks along the escape route, plus decoys with random bearings.
        List<Vec3> route = traces.route();
        List<Integer> usable = new ArrayList<>();
        // Starting at 3 skips the first three route points.
        for (int i = 3; i < route.size(); i++) {
            if (isInTheStreets(route.get(i), strike)) usable.add(i);
        }
        // Tracks are spread evenly over the usable points: with 10 usable and trackClues 3, step
        // is 3 and the picks are usable[0], usable[3] and usable[6]; with only 2 usable, 2 are
        // laid.
        int wanted = Math.min(cfg.trackClues, usable.size());
        if (wanted > 0) {
            int step = Math.max(1, usable.size() / wanted);
            for (int i = 0; i < wanted; i++) {
                // The clamp keeps i * step inside the list.
                int index = usable.get(Math.min(usable.size() - 1, i * step));
                add(level, new Clue(Clue.Kind.TRACK, route.get(index),
                        traces.bearingAt(index), false, cfg.examinationsPerClue));
            }
        }
        for (Vec3 decoy : traces.decoys()) {
            if (isInTheStreets(decoy, strike)) {
                // Decoys are marked fake and get a random bearing unrelated to the route.
                add(level, new Clue(Clue.Kind.TRACK, decoy,
                        Bearing.values()[game.random().nextInt(8)], true, cfg.examinationsPerClue));
            }
        }

        // Counts every listed clue, including one whose entity did not spawn.
        if (!clues.isEmpty()) {
            game.broadcastKey("bloodtower.conclave.clues_appeared");
        }
    }

    /** Away from the strike point and from every house. */
    public boolean isInTheStreets(Vec3 pos, @Nullable Vec3 strike) {
        // 25 is 5 squared: anything within five blocks of the strike is rejected.
        if (strike != null && pos.distanceToSqr(strike) < 25) return false;
        // Compared squared; the default clearance of 12 rejects points within 144 squared blocks
        // of any seated player's house spot.
        double clearance = game.settings().conclave.traceHouseClearance;
        double clearanceSq = clearance * clearance;
        ZoneData zones = ZoneData.get(game.server());
        int n = game.playersInSeatOrder().size();
        for (PlayerState p : game.playersInSeatOrder()) {
            Vec3 house = zones.houseSpot(game.server(), p.seat, n);
            if (house != null && house.distanceToSqr(pos) < clearanceSq) return false;
        }
        return true;
    }

    /**
     * Builds the Interaction from NBT so its box size is set as it loads; the moveTo callback
     * places it exactly at the clue.
     */
    private void add(ServerLevel level, Clue clue) {
        CompoundTag nbt = new CompoundTag();
        nbt.putString("id", "minecraft:interaction");
        nbt.putFloat("width", 1.6f);
        nbt.putFloat("height", 1.2f);
        nbt.putBoolean("response", true);
        ListTag pos = new ListTag();
        pos.add(DoubleTag.valueOf(clue.pos.x));
        pos.add(DoubleTag.valueOf(clue.pos.y));
        pos.add(DoubleTag.valueOf(clue.pos.z));
        nbt.put("Pos", pos);
        Entity spawned = EntityType.loadEntityRecursive(nbt, level, e -> {
            e.moveTo(clue.pos.x, clue.pos.y, clue.pos.z, 0f, 0f);
            return e;
        });
        // On a failed spawn the clue is still listed, so it shows particles but has no entity that
        // clueFor can resolve.
        if (spawned != null) {
            spawned.addTag(CLUE_TAG);
            level.addFreshEntity(spawned);
            clue.entityId = spawned.getUUID();
            byEntity.put(spawned.getUUID(), clue);
        }
        clues.add(clue);
    }

    public void tick() {
        // The pre-increment makes particles and hints run on every tenth call; with no clues the
        // timer does not advance.
        if (clues.isEmpty() || ++particleTimer < 10) return;
        particleTimer = 0;
        ServerLevel level = ZoneData.get(game.server()).level(game.server());
        for (Clue c : clues) {
            if (!c.readable()) continue;
            ParticleOptions particle = c.kind == Clue.Kind.BODY
                    ? DustParticleOptions.REDSTONE : ParticleTypes.ASH;
            // Bodies get ten dust particles and tracks five ash particles, spread 0.4 blocks
            // sideways just above the position.
            level.sendParticles(particle, c.pos.x, c.pos.y + 0.15, c.pos.z,
                    c.kind == Clue.Kind.BODY ? 10 : 5, 0.4, 0.05, 0.4, 0.0);
        }
        // During the day, nudge living players standing near a clue they have not read.
        if (game.phase() == GamePhase.DAY) nudgeNearbyPlayers();
    }

    /**
     * Runs once per particle beat, so a cooldown of 6 holds a player's next hint for about sixty
     * ticks.
     */
    private void nudgeNearbyPlayers() {
        for (PlayerState p : game.playersInSeatOrder()) {
            ServerPlayer sp = game.serverPlayer(p.uuid);
            // Offline and dead players get no hint, and their cooldown does not count down.
            if (sp == null || !p.alive) continue;
            int cd = hintCooldown.getOrDefault(p.uuid, 0);
            if (cd > 0) {
                hintCooldown.put(p.uuid, cd - 1);
                continue;
            }
            for (Clue c : clues) {
                // A player who already holds a reading of a clue is not hinted about it again.
                if (!c.readable() || c.readings.containsKey(p.uuid)) continue;
                // 36 is 6 squared: hints reach players within six blocks.
                if (sp.position().distanceToSqr(c.pos) < 36) {
                    sp.sendSystemMessage(Component.translatable(
                            "bloodtower.conclave.hint." + kindKey(c)), true);
                    hintCooldown.put(p.uuid, 6); // particle beats
                    // One hint per beat, for the first matching clue in list order.
                    break;
                }
            }
        }
    }

    /**
     * Null for any entity that is not a live clue, including one whose clue was trampled or
     * cleared.
     */
    @Nullable
    public Clue clueFor(Entity entity) {
        return byEntity.get(entity.getUUID());
    }

    /**
     * Checks run in order: unknown players are ignored silently, then phase, then life; trample
     * beats examine only while shift is held and the clue is still readable.
     */
    public void interact(ServerPlayer sp, Clue clue) {
        PlayerState p = game.player(sp.getUUID());
        if (p == null) return;
        if (game.phase() != GamePhase.DAY) {
            sp.sendSystemMessage(Component.translatable("bloodtower.conclave.examine.not_now"), true);
            return;
        }
        if (!p.alive) {
            sp.sendSystemMessage(Component.translatable("bloodtower.conclave.examine.dead"), true);
            return;
        }
        // An evil player who has not trampled yet may destroy the clue instead.
        if (sp.isShiftKeyDown() && p.isEvil() && !p.trampleUsed && clue.readable()) {
            trample(sp, p, clue);
            return;
        }
        examine(sp, p, clue);
    }

    /**
     * The remembered reading is checked first, so a player can repeat their declaration without
     * spending a charge or a daily examination, even after the clue is spent or trampled.
     */
    private void examine(ServerPlayer sp, PlayerState p, Clue clue) {
        Component remembered = clue.readings.get(sp.getUUID());
        if (remembered != null) {
            offerDeclaration(sp, p, clue, remembered);
            return;
        }
        if (!clue.readable()) {
            sp.sendSystemMessage(Component.translatable("bloodtower.conclave.examine.ruined"), true);
            return;
        }
        ConclaveSettings cfg = game.settings().conclave;
        if (p.investigationsToday >= cfg.investigationsPerDay) {
            sp.sendSystemMessage(Component.translatable("bloodtower.conclave.examine.no_time"), true);
            return;
        }
        // Both counts drop before the Storyteller answers, so the examination is spent as soon as
        // the decision is requested.
        p.investigationsToday++;
        clue.readsLeft--;
        sp.level().playSound(null, sp.blockPosition(),
                SoundEvents.GRAVEL_HIT, SoundSource.PLAYERS, 0.9f, 1.0f);

        InfoGenerator.Suggestion suggestion = ClueInfo.read(game, p, clue);
        // The Storyteller sees only the labels; the chosen index then picks the matching
        // playerText.
        List<Component> variants = suggestion.variants().stream().map(InfoGenerator.Variant::label).toList();
        game.storyteller().decide(
                Component.translatable("bloodtower.conclave.st.clue.title", p.name),
                Component.translatable("bloodtower.conclave.st.clue.body", p.name,
                        p.abilityMalfunctions() ? Component.translatable("bloodtower.st.info.malfunctioning")
                                : Component.translatable("bloodtower.st.info.sober")),
                variants, suggestion.defaultIndex(),
                index -> {
                    Component told = suggestion.variants().get(index).playerText();
                    // Stored per player, so that player's later clicks take the remembered branch.
                    clue.readings.put(sp.getUUID(), told);
                    offerDeclaration(sp, p, clue, told);
                });
    }

    /** The investigator may tell the town what they found. */
    private void offerDeclaration(ServerPlayer sp, PlayerState p, Clue clue, Component reading) {
        // Nine options: the eight bearings in enum order, then "nothing" at index 8.
        List<PromptPayload.Option> options = ClueInfo.declarationOptions().stream()
                .map(label -> new PromptPayload.Option(label, Optional.empty()))
                .toList();
        // One option may be chosen, with a timeout of twice the info acknowledgement time
        // converted to ticks.
        game.prompts().send(sp, PromptKind.DECISION,
                Component.translatable("bloodtower.conclave.examine.title." + kindKey(clue)),
                reading, 1, options, game.settings().ticks(game.settings().infoAckSeconds * 2),
                -1,
                selected -> declare(p, clue, selected.get(0)),
                () -> { }); // lapsing keeps the reading; it is already remembered
    }

    private void declare(PlayerState p, Clue clue, int index) {
        // Indexes 0 to 7 map straight onto Bearing ordinals because declarationOptions lists them
        // in that order; index 8 or anything out of range broadcasts nothing.
        if (index < 0 || index >= Bearing.values().length) return; // "Tell them nothing"
        game.broadcastKey("bloodtower.conclave.declared." + kindKey(clue),
                p.name, Bearing.values()[index].displayName());
    }

    /**
     * Marking destroyed makes the clue unreadable for particles, hints and new examinations, and
     * removing the entity stops clueFor finding it; readings already given stay.
     */
    private void trample(ServerPlayer sp, PlayerState p, Clue clue) {
        p.trampleUsed = true;
        clue.destroyed = true;
        removeEntity(clue);
        sp.level().playSound(null, sp.blockPosition(),
                SoundEvents.GRAVEL_BREAK, SoundSource.PLAYERS, 1.0f, 0.8f);
        game.broadcastKey("bloodtower.conclave.trampled");
    }

    private static String kindKey(Clue clue) {
        return clue.kind == Clue.Kind.BODY ? "body" : "track";
    }

    /**
     * Discards every clue entity still present, then forgets the clues, the entity index and the
     * hint cooldowns.
     */
    public void clear() {
        for (Clue c : clues) removeEntity(c);
        clues.clear();
        byEntity.clear();
        hintCooldown.clear();
    }

    /**
     * Nulling entityId at the end makes a second call for the same clue do nothing.
     */
    private void removeEntity(Clue clue) {
        if (clue.entityId == null) return;
        ServerLevel level = ZoneData.get(game.server()).level(game.server());
        Entity e = level.getEntity(clue.entityId);
        // getEntity may return null; the index entry is dropped either way.
        if (e != null) e.discard();
        byEntity.remove(clue.entityId);
        clue.entityId = null;
    }

    /** World sweep: discards tagged clue entities left in the level. */
    public static void sweep(ServerLevel level) {
        // Entities are collected first and discarded afterwards, so the level's entity collection
        // is not changed while it is iterated.
        List<Entity> stale = new ArrayList<>();
        for (Entity e : level.getAllEntities()) {
            if (e instanceof Interaction && e.getTags().contains(CLUE_TAG)) {
                stale.add(e);
            }
        }
        stale.forEach(Entity::discard);
    }
}
