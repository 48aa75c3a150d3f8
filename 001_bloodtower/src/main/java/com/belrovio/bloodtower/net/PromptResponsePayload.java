/*
 * Carries a client's answer to a prompt: the prompt id plus the chosen option indices. It is
 * encoded as a varint count followed by one varint per index, and decoded in that same order.
 */
package com.belrovio.bloodtower.net;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** The selected option indices answering the prompt {@code promptId}. */
public record PromptResponsePayload(int promptId, List<Integer> selected) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<PromptResponsePayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("bloodtower", "prompt_response"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PromptResponsePayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeVarInt(p.promptId);
                buf.writeVarInt(p.selected.size());
                for (int i : p.selected) buf.writeVarInt(i);
            },
            buf -> {
                int promptId = buf.readVarInt();
                int n = buf.readVarInt();
                // Capacity is clamped to the readable bytes, so a count larger than the remaining
                // data cannot force a large allocation. A zero or negative count gives an empty
                // list.
                List<Integer> selected = new ArrayList<>(Math.max(0, Math.min(n, buf.readableBytes())));
                for (int i = 0; i < n; i++) selected.add(buf.readVarInt());
                return new PromptResponsePayload(promptId, selected);
            }
    );

    @Override
    public CustomPacketPayload.Type<PromptResponsePayload> type() {
        return TYPE;
    }
}
