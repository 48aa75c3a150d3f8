/*
 * Server-to-client message holding only a prompt id, written as a VarInt, which the client passes
 * to ClientPayloadHandler.handleClosePrompt.
 */
package com.belrovio.bloodtower.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Tells the client a previously opened prompt is closed. */
public record ClosePromptPayload(int promptId) implements CustomPacketPayload {

    public static final Type<ClosePromptPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("bloodtower", "close_prompt"));

    /**
     * As a VarInt, a small id costs one byte: id 5 takes one byte and id 300 takes two, while a
     * negative id would take five.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ClosePromptPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> buf.writeVarInt(p.promptId),
                    buf -> new ClosePromptPayload(buf.readVarInt()));

    @Override
    public Type<ClosePromptPayload> type() {
        return TYPE;
    }
}
