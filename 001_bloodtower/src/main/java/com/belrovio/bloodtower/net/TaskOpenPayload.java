/*
 * Tells the receiver to open a task, identified by a string id and the block position it belongs
 * to; both fields are written and read in that order.
 */
package com.belrovio.bloodtower.net;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Opens the task {@code taskId} at {@code pos}. */
public record TaskOpenPayload(String taskId, BlockPos pos) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<TaskOpenPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("bloodtower", "task_open"));

    /**
     * Decoding depends on left-to-right argument evaluation: readUtf must consume the id before
     * readBlockPos reads the position.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TaskOpenPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> { buf.writeUtf(p.taskId); buf.writeBlockPos(p.pos); },
            buf -> new TaskOpenPayload(buf.readUtf(), buf.readBlockPos())
    );

    @Override
    public CustomPacketPayload.Type<TaskOpenPayload> type() {
        return TYPE;
    }
}
