package com.belrovio.bloodtower.task;

import com.belrovio.bloodtower.harpy.HarpyArenaData;
import com.belrovio.bloodtower.harpy.HarpyGame;
import com.belrovio.bloodtower.harpy.HarpyManager;
import com.belrovio.bloodtower.harpy.HarpyPlayer;
import com.belrovio.bloodtower.harpy.HarpyTask;
import com.belrovio.bloodtower.net.TaskOpenPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Tracks who is labouring where, finishes jobs, grants the flat reward, and
 * applies the personal cooldown. The machine itself is driven client-side; this
 * is the server side that decides a finished job was real.
 *
 * <p>Detection is the block-interact event, so it works for every task block the
 * arena data knows without a per-block hook. The completion position comes from the
 * client, so it is trusted only inside a sanity envelope: the job must have been
 * started for that exact spot, long enough ago, and the player must still be
 * standing near it.
 */
@EventBusSubscriber(modid = "bloodtower")
public final class TaskService {

    /** The flat wage for any completed task. */
    public static final float REWARD = 65f;
    /** Ticks before the same player can be paid for labour again. */
    private static final int COOLDOWN_TICKS = 400; // 20 s

    /**
     * How long the redstone block stays before the original block is restored.
     */
    private static final int PULSE_TICKS = 20; // 1 s
    /**
     * Shortest time a player must have been at a machine before its completion is
     * believed, so a forged "done" from the first tick never pays out.
     */
    private static final int MIN_WORK_TICKS = 40; // 2 s

    /** One live job: where, and when it started. */
    private record Job(BlockPos pos, HarpyTask task, long startedAt) {}

    /**
     * A block temporarily swapped for redstone. Records enough to put the
     * original block back.
     */
    private record Pulse(ResourceKey<Level> dimension, BlockPos pos, BlockState previous, long until) {}

    /**
     * One job per player. Starting another replaces the previous job and its start time.
     */
    private static final Map<UUID, Job> JOBS = new HashMap<>();
    /**
     * Values are the game-time tick at which each player's cooldown ends.
     */
    private static final Map<UUID, Long> COOLDOWNS = new HashMap<>();
    /**
     * Not per-round state. Entries leave only once they come due or their dimension is gone.
     */
    private static final List<Pulse> PULSES = new ArrayList<>();

    private TaskService() {
    }

    /** Whether this player may start labour here (cooldown). Toasts the reason if not. */
    public static boolean canStart(ServerPlayer sp, BlockPos pos) {
        Long cooldownEnd = COOLDOWNS.get(sp.getUUID());
        // The cooldown holds while its end tick is still ahead, and it lapses exactly at the
        // stored tick.
        if (cooldownEnd != null && cooldownEnd > sp.level().getGameTime()) {
            sp.sendSystemMessage(Component.translatable("bloodtower.task.cooldown"), true);
            return false;
        }
        return true;
    }

    public static void begin(ServerPlayer sp, BlockPos pos, HarpyTask task) {
        // Starting again resets startedAt, so the MIN_WORK_TICKS clock restarts.
        JOBS.put(sp.getUUID(), new Job(pos, task, sp.level().getGameTime()));
    }

    /** The client reports the machine solved - check it, pay it, cool them down. */
    public static void complete(ServerPlayer sp, BlockPos pos) {
        Job job = JOBS.get(sp.getUUID());
        // A report for any spot other than the one started is ignored, and the job is kept.
        if (job == null || !job.pos.equals(pos)) return;
        long worked = sp.level().getGameTime() - job.startedAt;
        // The job is dropped before the checks, so a rejected or too-far report cannot be retried.
        // The player must start again.
        JOBS.remove(sp.getUUID());
        // Example: a job started at tick 1000 and reported at 1039 has worked 39 ticks and is
        // rejected.
        if (worked < MIN_WORK_TICKS) {   // finished too fast to be believed
            sp.sendSystemMessage(Component.translatable("bloodtower.task.rejected"));
            return;
        }
        // 36 is 6 squared, so the player must be within 6 blocks of the block's centre.
        if (sp.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) > 36) {
            sp.sendSystemMessage(Component.translatable("bloodtower.task.too_far"));
            return;
        }
        // Cooldown starts only on a paid completion. Example: a job done at tick 5000 allows the
        // next start from tick 5400.
        COOLDOWNS.put(sp.getUUID(), sp.level().getGameTime() + COOLDOWN_TICKS);
        pulse(sp.serverLevel(), pos);
        HarpyGame game = HarpyManager.current();
        // With no running game, or a player unknown to it, the job still completes but grants no
        // mood.
        HarpyPlayer p = game == null ? null : game.player(sp.getUUID());
        if (p != null) {
            // Mood is capped at 100. Example: 50 + 65 gives 100, not 115.
            p.mood = Math.min(100f, p.mood + REWARD);
            sp.sendSystemMessage(Component.translatable("bloodtower.task.done_nerve", (int) p.mood));
        } else {
            sp.sendSystemMessage(Component.translatable("bloodtower.task.done"));
        }
        sp.playNotifySound(SoundEvents.PLAYER_LEVELUP, SoundSource.MASTER, 0.6f, 1.4f);
        sp.serverLevel().sendParticles(ParticleTypes.HAPPY_VILLAGER,
                sp.getX(), sp.getY() + 1.2, sp.getZ(), 12, 0.4, 0.4, 0.4, 0);
    }

    /** The client walked away without solving - drop the job, no cooldown. */
    public static void giveUp(ServerPlayer sp) {
        JOBS.remove(sp.getUUID());
    }

    public static boolean isWorking(UUID player) {
        return JOBS.containsKey(player);
    }

    @SubscribeEvent
    static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Jobs are tracked only on the server.
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        // TaskBlock subclasses handle their own interaction; everything else is
        // looked up against the arena's classified map.
        if (event.getLevel().getBlockState(event.getPos()).getBlock() instanceof TaskBlock) return;
        // Blocks the arena data does not classify return null, and the event proceeds as normal.
        HarpyTask task = HarpyArenaData.get(sp.server).taskKind(event.getPos());
        if (task == null) return;
        // Cancelled even when on cooldown, so a task spot never gets its normal use.
        event.setCanceled(true);
        if (!canStart(sp, event.getPos())) return;
        begin(sp, event.getPos(), task);
        PacketDistributor.sendToPlayer(sp, new TaskOpenPayload(task.id, event.getPos()));
    }

    /**
     * Briefly swaps the block above the finished task for a redstone block, and
     * refuses to act if that block is already redstone, so redstone is never
     * recorded as the block to restore.
     */
    private static void pulse(ServerLevel level, BlockPos taskPos) {
        BlockPos at = taskPos.above();
        BlockState previous = level.getBlockState(at);
        if (previous.is(Blocks.REDSTONE_BLOCK)) return; // e.g. a second job landing mid-flash
        level.setBlockAndUpdate(at, Blocks.REDSTONE_BLOCK.defaultBlockState());
        // until is in the level's own game time, which onServerTick compares against.
        PULSES.add(new Pulse(level.dimension(), at, previous, level.getGameTime() + PULSE_TICKS));
    }

    @SubscribeEvent
    static void onServerTick(ServerTickEvent.Post event) {
        // Quick exit on the usual tick with nothing pending.
        if (PULSES.isEmpty()) return;
        var it = PULSES.iterator();
        while (it.hasNext()) {
            Pulse pulse = it.next();
            // Each pulse is checked against its own dimension's clock.
            ServerLevel level = event.getServer().getLevel(pulse.dimension());
            if (level == null) { it.remove(); continue; } // dimension gone
            // Not due yet, so it is kept for a later tick.
            if (level.getGameTime() < pulse.until) continue;
            // Only put it back if it is still the redstone block; anything that
            // has since replaced it is left alone.
            if (level.getBlockState(pulse.pos).is(Blocks.REDSTONE_BLOCK)) {
                level.setBlockAndUpdate(pulse.pos, pulse.previous);
            }
            // Removed whether or not the block was restored, so each pulse acts only once.
            it.remove();
        }
    }

    /** Wipe jobs and cooldowns - per-round state. */
    public static void clearAll() {
        JOBS.clear();
        COOLDOWNS.clear();
        // PULSES are not cleared: each still owes its original block back to the world.
    }
}
