/*
 * Encodes the lobby's state and settings into the bloodtower:lobby payload: the player list, an
 * optional storyteller, setup flags, phase timers, conclave options, the current composition and
 * the saved composition names. Each string list goes out as a VarInt count followed by its
 * strings; the last two lists use the writeStrings and readStrings helpers. The decoder performs
 * its reads inside the constructor call itself, so the order of the record components fixes the
 * read order.
 */
package com.belrovio.bloodtower.net;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Decoding passes its reads positionally into this constructor, so reordering components here
 * silently changes which wire value lands in which field.
 */
public record LobbySyncPayload(
        boolean gameExists,
        List<String> players,
        Optional<String> storyteller,
        boolean youAreCreator,
        boolean youAreIn,
        boolean zonesConfigured,
        int daySeconds,
        int nominationsSeconds,
        int nightActionSeconds,
        boolean deadCanTalk,
        boolean conclave,
        boolean conclaveProwl,
        boolean conclaveInvestigation,
        int scream,
        int prowlSeconds,
        int investigationsPerDay,
        boolean housesConfigured,
        /** Entries of the current composition. */
        List<String> composition,
        /** Names of saved compositions. */
        List<String> savedCompositions
) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<LobbySyncPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("bloodtower", "lobby"));

    public static final StreamCodec<RegistryFriendlyByteBuf, LobbySyncPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeBoolean(p.gameExists);
                // Players use the same layout writeStrings produces, a count and then the names,
                // written inline.
                buf.writeVarInt(p.players.size());
                for (String name : p.players) buf.writeUtf(name);
                buf.writeOptional(p.storyteller, (b, s) -> b.writeUtf(s));
                buf.writeBoolean(p.youAreCreator);
                buf.writeBoolean(p.youAreIn);
                buf.writeBoolean(p.zonesConfigured);
                buf.writeVarInt(p.daySeconds);
                buf.writeVarInt(p.nominationsSeconds);
                buf.writeVarInt(p.nightActionSeconds);
                buf.writeBoolean(p.deadCanTalk);
                buf.writeBoolean(p.conclave);
                buf.writeBoolean(p.conclaveProwl);
                buf.writeBoolean(p.conclaveInvestigation);
                buf.writeVarInt(p.scream);
                buf.writeVarInt(p.prowlSeconds);
                buf.writeVarInt(p.investigationsPerDay);
                buf.writeBoolean(p.housesConfigured);
                writeStrings(buf, p.composition);
                writeStrings(buf, p.savedCompositions);
            },
            buf -> {
                boolean exists = buf.readBoolean();
                int count = buf.readVarInt();
                List<String> players = new ArrayList<>(count);
                for (int i = 0; i < count; i++) players.add(buf.readUtf());
                // This works because Java evaluates arguments left to right, so each read lands in
                // the component at its position. For example, the three readVarInt calls after the
                // three flags fill daySeconds, nominationsSeconds and nightActionSeconds, matching
                // the encoder's sequence.
                return new LobbySyncPayload(
                        exists, players, buf.readOptional(b -> b.readUtf()),
                        buf.readBoolean(), buf.readBoolean(), buf.readBoolean(),
                        buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                        buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(),
                        buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                        buf.readBoolean(), readStrings(buf), readStrings(buf)
                );
            }
    );

    /**
     * The size goes first so readStrings knows how many strings follow; an empty list becomes a
     * lone 0.
     */
    private static void writeStrings(RegistryFriendlyByteBuf buf, List<String> values) {
        buf.writeVarInt(values.size());
        for (String value : values) buf.writeUtf(value);
    }

    /**
     * Reads back a list written by writeStrings; a count of 0 returns an empty ArrayList.
     */
    private static List<String> readStrings(RegistryFriendlyByteBuf buf) {
        int count = buf.readVarInt();
        List<String> values = new ArrayList<>(count);
        for (int i = 0; i < count; i++) values.add(buf.readUtf());
        return values;
    }

    @Override
    public CustomPacketPayload.Type<LobbySyncPayload> type() {
        return TYPE;
    }
}
