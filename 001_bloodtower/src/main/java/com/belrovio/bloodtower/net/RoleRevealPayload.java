/*
 * Sends a player's role id as a single UTF string, written with writeUtf and read back with
 * readUtf, so that string is the whole packet body.
 */
package com.belrovio.bloodtower.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Carries the player's role id. */
public record RoleRevealPayload(String roleId) implements CustomPacketPayload {

    /**
     * The id bloodtower:role_reveal is what routes this payload, so both sides must register the
     * same id.
     */
    public static final CustomPacketPayload.Type<RoleRevealPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("bloodtower", "role_reveal"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RoleRevealPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> buf.writeUtf(p.roleId),
            buf -> new RoleRevealPayload(buf.readUtf())
    );

    @Override
    public CustomPacketPayload.Type<RoleRevealPayload> type() {
        return TYPE;
    }
}
