// Stand-in for NeoForge (records payload codecs and handlers by payload id): only the members the mods call,
// plus the lookup PacketDistributor uses.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    /** A registered channel: how its payload is written and read, and who handles it. */
    public record Channel<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
                                                         IPayloadHandler<T> handler) {}

    /** Channels by payload id, one map per direction. */
    public static final Map<ResourceLocation, Channel<?>> TO_CLIENT = new HashMap<>();
    public static final Map<ResourceLocation, Channel<?>> TO_SERVER = new HashMap<>();

    public PayloadRegistrar(String version) {
    }

    /** The stand-in has one peer with every channel, so an optional registrar registers the same way. */
    public PayloadRegistrar optional() {
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(TO_CLIENT, type, codec, handler);
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(TO_SERVER, type, codec, handler);
    }

    private <T extends CustomPacketPayload> PayloadRegistrar add(Map<ResourceLocation, Channel<?>> map,
            CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        if (map.putIfAbsent(type.id(), new Channel<>(codec, handler)) != null) {
            throw new IllegalStateException("Payload " + type.id() + " is already registered");
        }
        return this;
    }
}
