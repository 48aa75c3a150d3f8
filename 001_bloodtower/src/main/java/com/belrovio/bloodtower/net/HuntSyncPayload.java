/*
 * Encodes the hunt game's state into the bloodtower:hunt payload, including the variant id, the
 * player roster and the arena and phase-timing settings. The encoder and decoder share no state,
 * so the order of writes and reads is the whole contract between them. Roles are shifted up by one
 * on the wire and shifted back on reading. The owned items and the player rows are each preceded
 * by a count.
 */
package com.belrovio.bloodtower.net;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Hunt game state as seen by one player. */
public record HuntSyncPayload(
        boolean exists,
        int phase,
        int ticksLeft,
        String variantId,
        boolean youAreIn,
        boolean youAreHost,
        int yourRole,
        int points,
        int slotsUsed,
        int slotsMax,
        List<String> ownedIds,
        List<Integer> ownedCharges,
        List<Row> players,
        boolean arenaConfigured,
        int arenaRadius,
        int huntSeconds,
        int hidingSeconds,
        int shopSeconds,
        int minPlayers
) implements CustomPacketPayload {

    /**
     * role may be -1, which the codec sends as 0 and restores on reading.
     */
    public record Row(String name, int role, boolean online) {}

    public static final CustomPacketPayload.Type<HuntSyncPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("bloodtower", "hunt"));

    public static final StreamCodec<RegistryFriendlyByteBuf, HuntSyncPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeBoolean(p.exists);
                buf.writeVarInt(p.phase);
                buf.writeVarInt(p.ticksLeft);
                buf.writeUtf(p.variantId);
                buf.writeBoolean(p.youAreIn);
                buf.writeBoolean(p.youAreHost);
                // The shift keeps the smallest expected role non-negative, so its VarInt stays at
                // one byte. For example, role 2 is sent as 3 and read back as 3 - 1 = 2.
                buf.writeVarInt(p.yourRole + 1); // -1 -> 0
                buf.writeVarInt(p.points);
                buf.writeVarInt(p.slotsUsed);
                buf.writeVarInt(p.slotsMax);
                // Only the size of ownedIds is sent, and each id is followed by its charge, so
                // ownedCharges needs an entry for every id index.
                buf.writeVarInt(p.ownedIds.size());
                for (int i = 0; i < p.ownedIds.size(); i++) {
                    buf.writeUtf(p.ownedIds.get(i));
                    buf.writeVarInt(p.ownedCharges.get(i));
                }
                // Each row is written as name, shifted role and online flag, which is the order in
                // which the decoder passes the values to Row.
                buf.writeVarInt(p.players.size());
                for (Row row : p.players) {
                    buf.writeUtf(row.name());
                    buf.writeVarInt(row.role() + 1); // -1 -> 0
                    buf.writeBoolean(row.online());
                }
                buf.writeBoolean(p.arenaConfigured);
                buf.writeVarInt(p.arenaRadius);
                buf.writeVarInt(p.huntSeconds);
                buf.writeVarInt(p.hidingSeconds);
                buf.writeVarInt(p.shopSeconds);
                buf.writeVarInt(p.minPlayers);
            },
            buf -> {
                boolean exists = buf.readBoolean();
                int phase = buf.readVarInt();
                int ticksLeft = buf.readVarInt();
                String variant = buf.readUtf();
                boolean youAreIn = buf.readBoolean();
                boolean youAreHost = buf.readBoolean();
                // Undoes the +1 shift from the encoder, so a wire value of 0 gives back -1.
                int yourRole = buf.readVarInt() - 1;
                int points = buf.readVarInt();
                int slotsUsed = buf.readVarInt();
                int slotsMax = buf.readVarInt();
                int ownedCount = buf.readVarInt();
                List<String> ownedIds = new ArrayList<>(ownedCount);
                List<Integer> ownedCharges = new ArrayList<>(ownedCount);
                for (int i = 0; i < ownedCount; i++) {
                    ownedIds.add(buf.readUtf());
                    ownedCharges.add(buf.readVarInt());
                }
                int rowCount = buf.readVarInt();
                List<Row> players = new ArrayList<>(rowCount);
                for (int i = 0; i < rowCount; i++) {
                    // This relies on Java evaluating constructor arguments left to right, so name,
                    // role and online are read in the order they were written.
                    players.add(new Row(buf.readUtf(), buf.readVarInt() - 1, buf.readBoolean()));
                }
                // The arena and timing settings close the payload, read in the same sequence:
                // flag, radius, hunt, hiding and shop seconds, then the minimum player count.
                boolean arenaConfigured = buf.readBoolean();
                int arenaRadius = buf.readVarInt();
                int huntSeconds = buf.readVarInt();
                int hidingSeconds = buf.readVarInt();
                int shopSeconds = buf.readVarInt();
                int minPlayers = buf.readVarInt();
                return new HuntSyncPayload(exists, phase, ticksLeft, variant, youAreIn, youAreHost,
                        yourRole, points, slotsUsed, slotsMax, ownedIds, ownedCharges, players,
                        arenaConfigured, arenaRadius, huntSeconds, hidingSeconds, shopSeconds,
                        minPlayers);
            });

    @Override
    public CustomPacketPayload.Type<HuntSyncPayload> type() {
        return TYPE;
    }
}
