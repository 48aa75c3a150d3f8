// Stand-in for Minecraft 1.21.1 (a sound; nothing is played here): only the members the mods call.
package net.minecraft.sounds;

public class SoundEvent {
}
