/*
 * Server-to-client end-of-game message with the winning side, a reason key and the cast list,
 * delivered to ClientPayloadHandler.handleGameEnd. encode and decode go through the fields in one
 * fixed order with no tags, so a change to one method must be made in the other as well.
 */
package com.belrovio.bloodtower.net;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Post-game reveal: winning side, reason and each player's role. */
public record GameEndPayload(boolean goodWins, String reasonKey, List<CastEntry> cast)
        implements CustomPacketPayload {

    /**
     * One cast row: the player's display name, role id and alive flag.
     */
    public record CastEntry(String name, String roleId, boolean alive) {
    }

    public static final Type<GameEndPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("bloodtower", "game_end"));

    public static final StreamCodec<RegistryFriendlyByteBuf, GameEndPayload> STREAM_CODEC =
            StreamCodec.of(GameEndPayload::encode, GameEndPayload::decode);

    private static void encode(RegistryFriendlyByteBuf buf, GameEndPayload p) {
        buf.writeBoolean(p.goodWins);
        buf.writeUtf(p.reasonKey);
        // The count goes first so decode knows how many rows follow; three players give VarInt 3
        // followed by three groups of name, roleId and alive.
        buf.writeVarInt(p.cast.size());
        for (CastEntry e : p.cast) {
            buf.writeUtf(e.name);
            buf.writeUtf(e.roleId);
            buf.writeBoolean(e.alive);
        }
    }

    private static GameEndPayload decode(RegistryFriendlyByteBuf buf) {
        boolean goodWins = buf.readBoolean();
        String reasonKey = buf.readUtf();
        int n = buf.readVarInt();
        // The list is presized from the count on the wire, and a count of zero gives an empty
        // cast.
        List<CastEntry> cast = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            // Java evaluates arguments left to right, so the first readUtf fills name and the
            // second fills roleId, in the same order encode wrote them.
            cast.add(new CastEntry(buf.readUtf(), buf.readUtf(), buf.readBoolean()));
        }
        return new GameEndPayload(goodWins, reasonKey, cast);
    }

    @Override
    public Type<GameEndPayload> type() {
        return TYPE;
    }
}
