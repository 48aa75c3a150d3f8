package com.belrovio.bloodtower.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** A hunt action with a string argument. */
public record HuntActionPayload(String action, String arg) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<HuntActionPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("bloodtower", "hunt_action"));

    /** action is encoded before arg; both strings must be non-null. */
    public static final StreamCodec<RegistryFriendlyByteBuf, HuntActionPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, HuntActionPayload::action,
                    ByteBufCodecs.STRING_UTF8, HuntActionPayload::arg,
                    HuntActionPayload::new);

    /** Convenience for actions that take no argument: arg is an empty string. */
    public static HuntActionPayload of(String action) {
        return new HuntActionPayload(action, "");
    }

    @Override
    public CustomPacketPayload.Type<HuntActionPayload> type() {
        return TYPE;
    }
}
