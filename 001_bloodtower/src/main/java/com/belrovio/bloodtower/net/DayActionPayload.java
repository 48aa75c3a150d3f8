/*
 * Client-to-server request for a day-phase action, holding the action and the target player's
 * UUID; BloodTowerNet hands it to Game.handleDayAction only while a game is running.
 */
package com.belrovio.bloodtower.net;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * A day-phase action sent by a player.
 *
 * <ul>
 *   <li>{@code NOMINATE} — nominate {@code target}.</li>
 *   <li>{@code SLAYER_SHOT} — the Slayer's shot at {@code target}.</li>
 * </ul>
 */
public record DayActionPayload(Action action, UUID target) implements CustomPacketPayload {

    public enum Action {
        NOMINATE,
        SLAYER_SHOT
    }

    public static final Type<DayActionPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("bloodtower", "day_action"));

    /**
     * writeEnum sends the action's ordinal, so both sides need Action constants in the same order.
     * The UUID follows as 16 bytes, and decode reads the two in the same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DayActionPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        buf.writeEnum(p.action);
                        // target must not be null, because writeUUID reads its two long halves.
                        buf.writeUUID(p.target);
                    },
                    buf -> new DayActionPayload(buf.readEnum(Action.class), buf.readUUID())
            );

    @Override
    public Type<DayActionPayload> type() {
        return TYPE;
    }
}
