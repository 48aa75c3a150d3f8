/*
 * Sends a single GUI id in the bloodtower:open_gui payload, written and read back as one UTF-8
 * string.
 */
package com.belrovio.bloodtower.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Carries the id of a GUI to open. */
public record OpenGuiPayload(String guiId) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<OpenGuiPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("bloodtower", "open_gui"));

    /**
     * writeUtf and readUtf are called without a limit, so both sides apply the game's default
     * maximum string length.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenGuiPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> buf.writeUtf(p.guiId),
            buf -> new OpenGuiPayload(buf.readUtf())
    );

    @Override
    public CustomPacketPayload.Type<OpenGuiPayload> type() {
        return TYPE;
    }
}
