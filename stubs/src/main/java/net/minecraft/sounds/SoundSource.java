// Stand-in for Minecraft 1.21.1 (sound categories): only the members the mods call.
package net.minecraft.sounds;

public enum SoundSource { MASTER, HOSTILE, PLAYERS, BLOCKS, NEUTRAL }
