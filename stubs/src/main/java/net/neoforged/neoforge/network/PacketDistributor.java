// Stand-in for NeoForge (sends payloads): only the members the mods call. A payload is encoded with its
// registered StreamCodec into real bytes, decoded again and handed to the other side's handler.
package net.neoforged.neoforge.network;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import standin.Host;

public final class PacketDistributor {
    private PacketDistributor() {}

    /** To one player: handled by the client handler when it is the local client, else printed. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Host host = Host.get();
        String name = player.getGameProfile().getName();
        for (CustomPacketPayload p : all(payload, payloads)) {
            if (host == null || !name.equals(host.clientName())) Host.out("[" + name + "] (payload) " + p.type().id());
            else deliver(PayloadRegistrar.TO_CLIENT, p, player);
        }
    }

    /** From the local client to the server, handled with the client's ServerPlayer as the sender. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Host host = Host.get();
        ServerPlayer sender = host == null ? null : host.clientPlayer();
        if (sender == null) throw new IllegalStateException("No client player is logged in to send " + payload.type().id());
        for (CustomPacketPayload p : all(payload, payloads)) deliver(PayloadRegistrar.TO_SERVER, p, sender);
    }

    private static List<CustomPacketPayload> all(CustomPacketPayload first, CustomPacketPayload[] more) {
        List<CustomPacketPayload> list = new ArrayList<>(List.of(first));
        list.addAll(Arrays.asList(more));
        return list;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void deliver(Map<ResourceLocation, PayloadRegistrar.Channel<?>> channels, CustomPacketPayload payload,
                                ServerPlayer player) {
        ResourceLocation id = payload.type().id();
        PayloadRegistrar.Channel channel = channels.get(id);
        if (channel == null) throw new IllegalStateException("Unknown payload " + id);
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), player.server.registryAccess());
        StreamCodec codec = channel.codec();
        codec.encode(buf, payload);
        CustomPacketPayload copy = (CustomPacketPayload) codec.decode(buf);
        channel.handler().handle(copy, new IPayloadContext() {
            @Override
            public Player player() {
                return player;
            }

            @Override
            public void enqueueWork(Runnable task) {
                if (channels == PayloadRegistrar.TO_CLIENT) net.minecraft.client.Minecraft.getInstance().execute(task);
                else task.run();
            }
        });
    }
}
