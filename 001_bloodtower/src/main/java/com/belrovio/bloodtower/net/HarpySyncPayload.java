/*
 * Packs a snapshot of a Harpy game into the bloodtower:harpy payload: the phase and timer, the
 * player's membership, role and life, head counts, points and shop slots, owned items with
 * charges, and blade, bullet, mood, work, roster and arena flags. The encoder writes booleans as
 * single bytes and ints as VarInts in record-component order, and the decoder reads them back in
 * that same order. The format has no field tags, so any field added, removed or moved must change
 * in both lambdas at once.
 */
package com.belrovio.bloodtower.net;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * ownedIds and ownedCharges are parallel lists: entry i of the charges belongs to entry i of the
 * ids. The encoder indexes ownedCharges by the positions of ownedIds, so it must be at least as
 * long.
 */
public record HarpySyncPayload(
        boolean exists,
        int phase,
        int ticksLeft,
        boolean youAreIn,
        int yourRole,
        boolean alive,
        int aliveInnocents,
        int totalPlayers,
        int points,
        int slotsUsed,
        int slotsMax,
        List<String> ownedIds,
        List<Integer> ownedCharges,
        boolean bladeReady,
        boolean bulletSpent,
        int mood,
        boolean working,
        int rosterSize,
        boolean arenaReady
) implements CustomPacketPayload {

    /**
     * Identifies this payload on the wire as bloodtower:harpy, and type() returns it.
     */
    public static final CustomPacketPayload.Type<HarpySyncPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("bloodtower", "harpy"));

    public static final StreamCodec<RegistryFriendlyByteBuf, HarpySyncPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeBoolean(p.exists);
                buf.writeVarInt(p.phase);
                buf.writeVarInt(p.ticksLeft);
                buf.writeBoolean(p.youAreIn);
                // yourRole is written unshifted, so a negative role still round-trips but takes
                // five bytes as a VarInt.
                buf.writeVarInt(p.yourRole);
                buf.writeBoolean(p.alive);
                buf.writeVarInt(p.aliveInnocents);
                buf.writeVarInt(p.totalPlayers);
                buf.writeVarInt(p.points);
                buf.writeVarInt(p.slotsUsed);
                buf.writeVarInt(p.slotsMax);
                // Only the size of the id list is sent, and the decoder reads exactly that many
                // id/charge pairs, so any extra trailing charge is never sent.
                buf.writeVarInt(p.ownedIds.size());
                for (int i = 0; i < p.ownedIds.size(); i++) {
                    buf.writeUtf(p.ownedIds.get(i));
                    buf.writeVarInt(p.ownedCharges.get(i));
                }
                buf.writeBoolean(p.bladeReady);
                buf.writeBoolean(p.bulletSpent);
                buf.writeVarInt(p.mood);
                buf.writeBoolean(p.working);
                buf.writeVarInt(p.rosterSize);
                buf.writeBoolean(p.arenaReady);
            },
            buf -> {
                // Each read must mirror the encoder's order, because a mismatch shifts every later
                // field and garbles the rest of the payload.
                boolean exists = buf.readBoolean();
                int phase = buf.readVarInt();
                int ticks = buf.readVarInt();
                boolean youAreIn = buf.readBoolean();
                int role = buf.readVarInt();
                boolean alive = buf.readBoolean();
                int aliveInnocents = buf.readVarInt();
                int total = buf.readVarInt();
                int points = buf.readVarInt();
                int slotsUsed = buf.readVarInt();
                int slotsMax = buf.readVarInt();
                // Both lists are sized from the sent count; for example, 3 yields three ids and
                // three charges, read alternately.
                int owned = buf.readVarInt();
                List<String> ids = new ArrayList<>(owned);
                List<Integer> charges = new ArrayList<>(owned);
                for (int i = 0; i < owned; i++) {
                    ids.add(buf.readUtf());
                    charges.add(buf.readVarInt());
                }
                boolean bladeReady = buf.readBoolean();
                boolean bulletSpent = buf.readBoolean();
                int mood = buf.readVarInt();
                boolean working = buf.readBoolean();
                int rosterSize = buf.readVarInt();
                boolean arenaReady = buf.readBoolean();
                return new HarpySyncPayload(exists, phase, ticks, youAreIn, role, alive, aliveInnocents,
                        total, points, slotsUsed, slotsMax, ids, charges, bladeReady, bulletSpent, mood, working,
                        rosterSize, arenaReady);
            });

    @Override
    public CustomPacketPayload.Type<HarpySyncPayload> type() {
        return TYPE;
    }
}
