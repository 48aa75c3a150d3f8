/*
 * Server-to-client grimoire view delivered to ClientPayloadHandler.handleGrimoire: a list of
 * per-player entries followed by a readOnly flag. Each entry is written as ten fields in a fixed
 * order, ending with the butler master as an optional string, and decode reads them back in that
 * order. Because readOnly comes after the list, decode must consume every entry before it can read
 * the flag.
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
 * Full grimoire contents. Each entry carries the player's <em>real</em> role
 * and, separately, the role the player <em>believes</em> they have.
 */
public record GrimoirePayload(List<Entry> entries, boolean readOnly) implements CustomPacketPayload {

    /**
     * Per-player row. The real and believed role ids are sent separately so that they can differ;
     * four flags cover poison, monk protection, red herring and a used ghost vote;
     * butlerMasterName is empty when there is no master.
     */
    public record Entry(
            String name,
            int seat,
            boolean alive,
            String realRoleId,
            String believedRoleId,
            boolean poisoned,
            boolean protectedByMonk,
            boolean redHerring,
            boolean ghostVoteUsed,
            Optional<String> butlerMasterName
    ) {
    }

    public static final Type<GrimoirePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("bloodtower", "grimoire"));

    public static final StreamCodec<RegistryFriendlyByteBuf, GrimoirePayload> STREAM_CODEC =
            StreamCodec.of(GrimoirePayload::encode, GrimoirePayload::decode);

    private static void encode(RegistryFriendlyByteBuf buf, GrimoirePayload p) {
        // The count goes first; two entries give VarInt 2, then two ten-field groups, then
        // readOnly.
        buf.writeVarInt(p.entries.size());
        for (Entry e : p.entries) {
            buf.writeUtf(e.name);
            buf.writeVarInt(e.seat);
            buf.writeBoolean(e.alive);
            buf.writeUtf(e.realRoleId);
            buf.writeUtf(e.believedRoleId);
            buf.writeBoolean(e.poisoned);
            buf.writeBoolean(e.protectedByMonk);
            buf.writeBoolean(e.redHerring);
            buf.writeBoolean(e.ghostVoteUsed);
            // A presence flag is written, then the name only when it is present, so an entry with
            // no master costs one byte here.
            buf.writeOptional(e.butlerMasterName, (b, s) -> b.writeUtf(s));
        }
        buf.writeBoolean(p.readOnly);
    }

    private static GrimoirePayload decode(RegistryFriendlyByteBuf buf) {
        int n = buf.readVarInt();
        List<Entry> entries = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            // Arguments are evaluated left to right, so the reads follow encode's order: name,
            // seat, alive, realRoleId, believedRoleId, poisoned, protectedByMonk, redHerring,
            // ghostVoteUsed, butlerMasterName.
            entries.add(new Entry(
                    buf.readUtf(), buf.readVarInt(), buf.readBoolean(),
                    buf.readUtf(), buf.readUtf(),
                    buf.readBoolean(), buf.readBoolean(), buf.readBoolean(),
                    buf.readBoolean(), buf.readOptional(b -> b.readUtf())));
        }
        // readOnly comes after the list, so it can only be read once every entry has been
        // consumed.
        boolean readOnly = buf.readBoolean();
        return new GrimoirePayload(entries, readOnly);
    }

    @Override
    public Type<GrimoirePayload> type() {
        return TYPE;
    }
}
