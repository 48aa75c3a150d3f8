/*
 * Carries a lobby command, an action plus an optional string argument, in the
 * bloodtower:lobby_action payload. The two of() factories build it with or without that argument.
 */
package com.belrovio.bloodtower.net;

import java.util.Optional;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record LobbyActionPayload(Action action, Optional<String> arg) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<LobbyActionPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("bloodtower", "lobby_action"));

    public static final StreamCodec<RegistryFriendlyByteBuf, LobbyActionPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                // writeEnum sends the constant's ordinal, so the order of the constants in Action
                // is part of the wire format. Reordering them, or inserting one in the middle,
                // changes what existing ordinals decode to.
                buf.writeEnum(p.action);
                // A presence flag is written first, and the string follows only when it is
                // present.
                buf.writeOptional(p.arg, (b, s) -> b.writeUtf(s));
            },
            buf -> new LobbyActionPayload(buf.readEnum(Action.class), buf.readOptional(b -> b.readUtf()))
    );

    public static LobbyActionPayload of(Action action, String arg) {
        return new LobbyActionPayload(action, Optional.of(arg));
    }

    public static LobbyActionPayload of(Action action) {
        return new LobbyActionPayload(action, Optional.empty());
    }

    public enum Action {
        OPEN, CREATE, JOIN, LEAVE, START, CANCEL, SET_STORYTELLER, STORYTELLER_OFF, STORYTELLER_ME,
        CYCLE_DAY_TIME, CYCLE_NOMINATION_TIME, CYCLE_NIGHT_TIME, TOGGLE_DEAD_TALK,
        TOGGLE_CONCLAVE, TOGGLE_PROWL, TOGGLE_INVESTIGATION, CYCLE_SCREAM,
        CYCLE_PROWL_TIME, CYCLE_INVESTIGATIONS,
        COMP_TOGGLE, COMP_CLEAR, COMP_SAVE, COMP_LOAD, COMP_DELETE
    }

    @Override
    public CustomPacketPayload.Type<LobbyActionPayload> type() {
        return TYPE;
    }
}
