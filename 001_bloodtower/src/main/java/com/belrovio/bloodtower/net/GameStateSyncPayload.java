/*
 * Per-player snapshot of the game, sent server-to-client and applied by
 * ClientPayloadHandler.handleGameState. A shared part comes first: whether a game is active, the
 * phase as an ordinal, the day number, the remaining ticks, the seating list, and who is on the
 * block with their vote count. Flags about the receiving player follow: seat, storyteller, alive,
 * allowed to nominate now, ghost vote and deaf. encode and decode walk the same fixed order with
 * no field tags, so adding, removing or moving a field means changing both together.
 */
package com.belrovio.bloodtower.net;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Per-player game-state snapshot: phase, timer, seating and what the
 * receiving player may currently do.
 */
public record GameStateSyncPayload(
        boolean gameActive,
        int phaseOrdinal,
        int dayNumber,
        int remainingTicks,
        List<PlayerSummary> players,
        Optional<String> onBlockName,
        int onBlockVotes,
        int yourSeat,
        boolean youAreStoryteller,
        boolean youAlive,
        boolean canNominateNow,
        boolean youHaveGhostVote,
        boolean deaf
) implements CustomPacketPayload {

    /**
     * One seated player: UUID, display name, seat number, alive flag and whether that player is
     * the storyteller.
     */
    public record PlayerSummary(UUID uuid, String name, int seat, boolean alive, boolean storyteller) {
    }

    public static final Type<GameStateSyncPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("bloodtower", "game_state"));

    public static final StreamCodec<RegistryFriendlyByteBuf, GameStateSyncPayload> STREAM_CODEC =
            StreamCodec.of(GameStateSyncPayload::encode, GameStateSyncPayload::decode);

    private static void encode(RegistryFriendlyByteBuf buf, GameStateSyncPayload p) {
        buf.writeBoolean(p.gameActive);
        // The phase goes as a bare ordinal and is not checked here; the receiver decides what the
        // number means.
        buf.writeVarInt(p.phaseOrdinal);
        buf.writeVarInt(p.dayNumber);
        // VarInt keeps small tick counts short, and a negative value still round-trips but takes
        // five bytes.
        buf.writeVarInt(p.remainingTicks);
        // The player count comes before the entries, so two players are written as VarInt 2
        // followed by two five-field groups.
        buf.writeVarInt(p.players.size());
        for (PlayerSummary s : p.players) {
            buf.writeUUID(s.uuid);
            buf.writeUtf(s.name);
            buf.writeVarInt(s.seat);
            buf.writeBoolean(s.alive);
            buf.writeBoolean(s.storyteller);
        }
        // writeOptional writes a presence flag and writes the name only when it is present; an
        // empty value means nobody is on the block.
        buf.writeOptional(p.onBlockName, (b, s) -> b.writeUtf(s));
        buf.writeVarInt(p.onBlockVotes);
        buf.writeVarInt(p.yourSeat);
        buf.writeBoolean(p.youAreStoryteller);
        buf.writeBoolean(p.youAlive);
        buf.writeBoolean(p.canNominateNow);
        buf.writeBoolean(p.youHaveGhostVote);
        buf.writeBoolean(p.deaf);
    }

    private static GameStateSyncPayload decode(RegistryFriendlyByteBuf buf) {
        boolean active = buf.readBoolean();
        int phase = buf.readVarInt();
        int day = buf.readVarInt();
        int remaining = buf.readVarInt();
        int n = buf.readVarInt();
        List<PlayerSummary> players = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            // Arguments are evaluated left to right, so the reads fill uuid, name, seat, alive and
            // storyteller in encode's order.
            players.add(new PlayerSummary(buf.readUUID(), buf.readUtf(),
                    buf.readVarInt(), buf.readBoolean(), buf.readBoolean()));
        }
        // Reads the presence flag, then the name only when the flag is set, matching
        // writeOptional.
        Optional<String> onBlock = buf.readOptional(b -> b.readUtf());
        int votes = buf.readVarInt();
        int seat = buf.readVarInt();
        boolean storyteller = buf.readBoolean();
        boolean alive = buf.readBoolean();
        boolean nominateNow = buf.readBoolean();
        boolean ghostVote = buf.readBoolean();
        boolean deaf = buf.readBoolean();
        return new GameStateSyncPayload(active, phase, day, remaining, players, onBlock,
                votes, seat, storyteller, alive, nominateNow, ghostVote, deaf);
    }

    @Override
    public Type<GameStateSyncPayload> type() {
        return TYPE;
    }
}
