/*
 * Carries a named paintball action and its argument in the bloodtower:paintball_action payload. It
 * is built with the library's composite codec rather than hand-written lambdas.
 */
package com.belrovio.bloodtower.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** A paintball action with a string argument. */
public record PaintballActionPayload(String action, String arg) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<PaintballActionPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("bloodtower", "paintball_action"));

    /**
     * composite writes the fields in the listed order, action then arg, and passes the decoded
     * pair to the canonical constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PaintballActionPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, PaintballActionPayload::action,
                    ByteBufCodecs.STRING_UTF8, PaintballActionPayload::arg,
                    PaintballActionPayload::new);

    /** Convenience for actions that take no argument. */
    public static PaintballActionPayload of(String action) {
        // The argument is still sent, as an empty string, so the receiver decodes an empty arg
        // rather than an absent one.
        return new PaintballActionPayload(action, "");
    }

    @Override
    public CustomPacketPayload.Type<PaintballActionPayload> type() {
        return TYPE;
    }
}
