/*
 * Places a workstation tied to one HarpyTask. On server-side use with an empty hand, it asks
 * TaskService whether the player's cooldown has ended, records a job for this position and task,
 * then sends that player a TaskOpenPayload carrying the task id and position so their client opens
 * the machine.
 */
package com.belrovio.bloodtower.task;

import com.belrovio.bloodtower.harpy.HarpyTask;
import com.belrovio.bloodtower.net.TaskOpenPayload;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * A workstation carrying its own {@link HarpyTask}. Interaction opens the
 * client machine for that task.
 */
public class TaskBlock extends Block {

    /**
     * Fixed per block instance; only its id travels to the client.
     */
    public final HarpyTask task;

    public TaskBlock(BlockBehaviour.Properties props, HarpyTask task) {
        super(props);
        this.task = task;
    }

    @Override
    protected InteractionResult useWithoutItem(
            BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        // Runs only on the server for a ServerPlayer; on the client, nothing happens and the call
        // still reports success.
        if (!level.isClientSide && player instanceof ServerPlayer sp) {
            // During cooldown the interaction is still consumed; canStart has already shown the
            // player the cooldown message.
            if (!TaskService.canStart(sp, pos)) return InteractionResult.SUCCESS;
            // The job is recorded before the packet is sent, so a later completion has a matching
            // position and a start time for the minimum-work check.
            TaskService.begin(sp, pos, task);
            PacketDistributor.sendToPlayer(sp, new TaskOpenPayload(task.id, pos));
        }
        return InteractionResult.SUCCESS;
    }
}
