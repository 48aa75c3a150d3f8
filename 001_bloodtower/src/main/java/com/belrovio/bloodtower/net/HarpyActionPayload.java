/*
 * Client-to-server message from the Harpy menu, made of an Action and an optional string argument;
 * BloodTowerNet passes it to HarpyMenuService.handle over an optional channel. The two of
 * factories build it with or without the argument.
 */
package com.belrovio.bloodtower.net;

import java.util.Optional;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** An action from the Harpy menu with an optional string argument. */
public record HarpyActionPayload(Action action, Optional<String> arg) implements CustomPacketPayload {

    /**
     * Sent as an ordinal through writeEnum, so client and server need these constants in the same
     * order.
     */
    public enum Action {
        OPEN,
        CREATE,
        JOIN,
        LEAVE,
        START,
        CANCEL,
        BUY
    }

    public static final Type<HarpyActionPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("bloodtower", "harpy_action"));

    public static final StreamCodec<RegistryFriendlyByteBuf, HarpyActionPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        buf.writeEnum(p.action);
                        // The argument goes as a presence flag plus the string, so an action with
                        // no argument adds only one byte after the enum.
                        buf.writeOptional(p.arg, (b, s) -> b.writeUtf(s));
                    },
                    buf -> new HarpyActionPayload(buf.readEnum(Action.class),
                            buf.readOptional(b -> b.readUtf())));

    /**
     * No-argument form; arg becomes Optional.empty().
     */
    public static HarpyActionPayload of(Action action) {
        return new HarpyActionPayload(action, Optional.empty());
    }

    /**
     * Optional.of throws NullPointerException when arg is null, so callers with no value must use
     * the one-argument form.
     */
    public static HarpyActionPayload of(Action action, String arg) {
        return new HarpyActionPayload(action, Optional.of(arg));
    }

    @Override
    public Type<HarpyActionPayload> type() {
        return TYPE;
    }
}
