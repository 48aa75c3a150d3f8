// Stand-in for NeoForge (a sound is about to play; a null sound is not played): only the members the mods call.
package net.neoforged.neoforge.event;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.Event;

/**
 * Keeps only the source and a replaceable sound; level, volume and pitch are dropped, though
 * NeoForge's event exposes them.
 */
public abstract class PlayLevelSoundEvent extends Event {
    private final SoundSource source;
    @Nullable private Holder<SoundEvent> sound;

    protected PlayLevelSoundEvent(Level level, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {
        this.sound = sound;
        this.source = source;
    }

    public SoundSource getSource() {
        return source;
    }

    @Nullable
    public Holder<SoundEvent> getSound() {
        return sound;
    }

    public void setSound(@Nullable Holder<SoundEvent> sound) {
        this.sound = sound;
    }

    public static class AtEntity extends PlayLevelSoundEvent {
        public AtEntity(Entity entity, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {
            super(entity.level(), sound, source, volume, pitch);
        }
    }

    public static class AtPosition extends PlayLevelSoundEvent {
        public AtPosition(Level level, Vec3 position, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {
            super(level, sound, source, volume, pitch);
        }
    }
}
