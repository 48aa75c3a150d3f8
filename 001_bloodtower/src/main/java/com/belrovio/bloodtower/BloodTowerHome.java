package com.belrovio.bloodtower;

import java.util.function.Function;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.InterModComms;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.InterModProcessEvent;

/**
 * Lets a host mod choose where the game runs and who may play, through the
 * inter-mod messages {@code home_level} (a
 * {@code Function<MinecraftServer, ServerLevel>}) and {@code home_players}
 * (a {@code Predicate<ServerPlayer>}).
 *
 * <p>Without a provider, or when one fails, the game uses the Overworld and
 * admits every player.
 */
@EventBusSubscriber(modid = BloodTower.MODID)
public final class BloodTowerHome {

    /**
     * Set only while inter-mod messages are processed; read afterwards.
     */
    @Nullable private static Function<MinecraftServer, ServerLevel> homeLevel;
    @Nullable private static Predicate<ServerPlayer> homePlayers;

    private BloodTowerHome() {}

    @SubscribeEvent
    static void onInterModProcess(InterModProcessEvent event) {
        // Messages are handled in order. A later message with the same method replaces the earlier
        // provider.
        InterModComms.getMessages(BloodTower.MODID).forEach(message -> {
            var payload = message.messageSupplier().get();
            switch (message.method()) {
                case "home_level" -> {
                    // A payload of another type is ignored and leaves the Overworld default. The
                    // generic types are unchecked here: a Function that returns something else
                    // fails at apply time, and level() catches that.
                    if (payload instanceof Function<?, ?> f) {
                        //noinspection unchecked
                        homeLevel = (Function<MinecraftServer, ServerLevel>) f;
                        BloodTower.LOGGER.info("BloodTower: home level provided by {}",
                                message.senderModId());
                    }
                }
                case "home_players" -> {
                    // An unchecked cast. A Predicate built for another type throws when tested,
                    // and contains() then admits the player.
                    if (payload instanceof Predicate<?> p) {
                        //noinspection unchecked
                        homePlayers = (Predicate<ServerPlayer>) p;
                    }
                }
                default -> BloodTower.LOGGER.warn("BloodTower: unknown message {} from {}",
                        message.method(), message.senderModId());
            }
        });
    }

    /** Where the game runs. Never null. */
    public static ServerLevel level(MinecraftServer server) {
        if (homeLevel != null) {
            try {
                ServerLevel level = homeLevel.apply(server);
                // A null result also falls back to the Overworld.
                if (level != null) return level;
            } catch (RuntimeException e) {
                // A broken provider falls back to the Overworld.
                BloodTower.LOGGER.error("BloodTower: the home level provider failed", e);
            }
        }
        return server.overworld();
    }

    /** Whether a {@code home_players} provider is registered. */
    public static boolean isHosted() {
        // Depends only on home_players; a home_level provider alone does not count.
        return homePlayers != null;
    }

    /**
     * Whether {@code player} may play. Always true without a provider or when
     * the provider fails.
     */
    public static boolean contains(ServerPlayer player) {
        // No provider admits every player.
        if (homePlayers == null) return true;
        try {
            return homePlayers.test(player);
        } catch (RuntimeException e) {
            return true;   // A broken provider must not lock everyone out.
        }
    }
}
