/*
 * Reports that the task at a block position finished, encoding the position followed by a success
 * flag; the decoder reads them back in that order.
 */
package com.belrovio.bloodtower.net;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** A task at {@code pos} finished, successfully or not. */
public record TaskDonePayload(BlockPos pos, boolean success) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<TaskDonePayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("bloodtower", "task_done"));

    /**
     * The decoder relies on Java evaluating constructor arguments left to right, so readBlockPos
     * runs before readBoolean, matching the write order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TaskDonePayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> { buf.writeBlockPos(p.pos); buf.writeBoolean(p.success); },
            buf -> new TaskDonePayload(buf.readBlockPos(), buf.readBoolean())
    );

    @Override
    public CustomPacketPayload.Type<TaskDonePayload> type() {
        return TYPE;
    }
}
