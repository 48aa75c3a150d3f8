/*
 * Encodes one paintball match snapshot into the bloodtower:paintball payload. It carries the phase
 * and timer, the player's membership, host flag and team, both teams' cell counts, points and shop
 * slots, owned items with charges, the roster and the arena settings. The layout follows the hunt
 * payload, without the variant and timing fields and with teams in place of roles. The encoder and
 * decoder must move in lockstep because the format carries no field tags.
 */
package com.belrovio.bloodtower.net;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Paintball game state as seen by one player. */
public record PaintballSyncPayload(
        boolean exists,
        int phase,
        int ticksLeft,
        boolean youAreIn,
        boolean youAreHost,
        int yourTeam,
        int redCells,
        int blueCells,
        int points,
        int slotsUsed,
        int slotsMax,
        List<String> ownedIds,
        List<Integer> ownedCharges,
        List<Row> players,
        boolean arenaConfigured,
        int arenaRadius
) implements CustomPacketPayload {

    /**
     * team may be -1; the codec sends it as 0 and restores it on reading.
     */
    public record Row(String name, int team, boolean online) {}

    public static final CustomPacketPayload.Type<PaintballSyncPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("bloodtower", "paintball"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PaintballSyncPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeBoolean(p.exists);
                buf.writeVarInt(p.phase);
                buf.writeVarInt(p.ticksLeft);
                buf.writeBoolean(p.youAreIn);
                buf.writeBoolean(p.youAreHost);
                // As with roles in the hunt payload, the shift keeps -1 non-negative for the
                // VarInt. For example, team 1 is sent as 2 and comes back as 1.
                buf.writeVarInt(p.yourTeam + 1); // -1 -> 0
                buf.writeVarInt(p.redCells);
                buf.writeVarInt(p.blueCells);
                buf.writeVarInt(p.points);
                buf.writeVarInt(p.slotsUsed);
                buf.writeVarInt(p.slotsMax);
                // Only the size of the id list goes out, and each id is followed by its charge, so
                // ownedCharges must have an entry at every index of ownedIds.
                buf.writeVarInt(p.ownedIds.size());
                for (int i = 0; i < p.ownedIds.size(); i++) {
                    buf.writeUtf(p.ownedIds.get(i));
                    buf.writeVarInt(p.ownedCharges.get(i));
                }
                // The row count precedes the rows, so an empty roster is sent as just 0.
                buf.writeVarInt(p.players.size());
                for (Row row : p.players) {
                    buf.writeUtf(row.name());
                    buf.writeVarInt(row.team() + 1); // -1 -> 0
                    buf.writeBoolean(row.online());
                }
                buf.writeBoolean(p.arenaConfigured);
                buf.writeVarInt(p.arenaRadius);
            },
            buf -> {
                boolean exists = buf.readBoolean();
                int phase = buf.readVarInt();
                int ticksLeft = buf.readVarInt();
                boolean youAreIn = buf.readBoolean();
                boolean youAreHost = buf.readBoolean();
                // Subtracts the shift to restore the original team, so a wire value of 0 gives
                // back -1.
                int yourTeam = buf.readVarInt() - 1;
                int redCells = buf.readVarInt();
                int blueCells = buf.readVarInt();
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
                    // Java evaluates these arguments left to right, so the reads match the
                    // encoder's name, team, online order.
                    players.add(new Row(buf.readUtf(), buf.readVarInt() - 1, buf.readBoolean()));
                }
                // The arena fields end the payload, and nothing is read after arenaRadius.
                boolean arenaConfigured = buf.readBoolean();
                int arenaRadius = buf.readVarInt();
                return new PaintballSyncPayload(exists, phase, ticksLeft, youAreIn, youAreHost,
                        yourTeam, redCells, blueCells, points, slotsUsed, slotsMax, ownedIds,
                        ownedCharges, players, arenaConfigured, arenaRadius);
            });

    /**
     * Returns the shared TYPE, which links this payload to its bloodtower:paintball id.
     */
    @Override
    public CustomPacketPayload.Type<PaintballSyncPayload> type() {
        return TYPE;
    }
}
