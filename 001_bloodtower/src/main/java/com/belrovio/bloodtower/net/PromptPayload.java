/*
 * Defines the wire format for a multi-choice prompt sent as a custom payload, along with the
 * nested Option record for each choice. The encoder writes the fields in a fixed order, and the
 * decoder reads them back in exactly that order, so any added or reordered field must change both
 * lambdas together. The kind travels as its enum ordinal, so reordering PromptKind constants
 * changes what a given ordinal means to the receiver.
 */
package com.belrovio.bloodtower.net;

import com.belrovio.bloodtower.game.prompt.PromptKind;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** A multi-choice prompt, identified by {@code promptId}. */
public record PromptPayload(int promptId, PromptKind kind, Component title, Component body,
                            int requiredChoices, List<Option> options, int timeoutTicks,
                            int defaultIndex)
        implements CustomPacketPayload {

    /** A selectable option, optionally tied to a player via {@code playerId}. */
    public record Option(Component label, Optional<UUID> playerId) {}

    public static final CustomPacketPayload.Type<PromptPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("bloodtower", "prompt"));

    /**
     * Options go out as a count, then each label followed by an optional player id. writeOptional
     * puts a presence flag ahead of the UUID, so options with and without a player can be mixed.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PromptPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeVarInt(p.promptId);
                buf.writeEnum(p.kind);
                ComponentSerialization.STREAM_CODEC.encode(buf, p.title);
                ComponentSerialization.STREAM_CODEC.encode(buf, p.body);
                buf.writeVarInt(p.requiredChoices);
                buf.writeVarInt(p.options.size());
                for (Option o : p.options) {
                    ComponentSerialization.STREAM_CODEC.encode(buf, o.label);
                    buf.writeOptional(o.playerId, (b, id) -> b.writeUUID(id));
                }
                buf.writeVarInt(p.timeoutTicks);
                buf.writeVarInt(p.defaultIndex);
            },
            buf -> {
                int promptId = buf.readVarInt();
                PromptKind kind = buf.readEnum(PromptKind.class);
                Component title = ComponentSerialization.STREAM_CODEC.decode(buf);
                Component body = ComponentSerialization.STREAM_CODEC.decode(buf);
                int requiredChoices = buf.readVarInt();
                int n = buf.readVarInt();
                // Initial capacity is clamped between zero and the readable byte count, so a huge
                // count cannot preallocate a huge list. A negative count yields an empty list
                // because the loop never runs. Example: n = 1000000 with 40 bytes left allocates
                // capacity 40.
                List<Option> options = new ArrayList<>(Math.max(0, Math.min(n, buf.readableBytes())));
                for (int i = 0; i < n; i++) {
                    Component label = ComponentSerialization.STREAM_CODEC.decode(buf);
                    Optional<UUID> playerId = buf.readOptional(b -> b.readUUID());
                    options.add(new Option(label, playerId));
                }
                int timeoutTicks = buf.readVarInt();
                int defaultIndex = buf.readVarInt();
                return new PromptPayload(promptId, kind, title, body, requiredChoices, options, timeoutTicks, defaultIndex);
            }
    );

    @Override
    public CustomPacketPayload.Type<PromptPayload> type() {
        return TYPE;
    }
}
