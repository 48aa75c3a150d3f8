package com.belrovio.bloodtower.client;

import com.belrovio.bloodtower.BloodTower;

import net.minecraft.sounds.SoundSource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.PlayLevelSoundEvent;

/**
 * While a game runs and the server marks this client deaf, every level sound
 * except those from the MASTER source is muted.
 */
@EventBusSubscriber(modid = BloodTower.MODID, value = Dist.CLIENT)
public final class NightDeafness {

    private NightDeafness() {}

    private static boolean deaf() {
        // Checks gameActive too, so a leftover deaf flag mutes nothing once the game ends.
        return ClientGameState.state != null
                && ClientGameState.state.gameActive()
                && ClientGameState.state.deaf();
    }

    @SubscribeEvent
    static void onLevelSound(PlayLevelSoundEvent.AtPosition event) {
        // MASTER-source sounds still play while deaf.
        if (deaf() && event.getSource() != SoundSource.MASTER) {
            event.setSound(null);   // a null sound is not played
        }
    }

    /**
     * Sounds tied to an entity come through this separate event, so both events must be muted.
     */
    @SubscribeEvent
    static void onEntitySound(PlayLevelSoundEvent.AtEntity event) {
        if (deaf() && event.getSource() != SoundSource.MASTER) {
            event.setSound(null);
        }
    }
}
