// Stand-in for Minecraft 1.21.1 (a network packet): only the members the mods call.
package net.minecraft.network.protocol;

public interface Packet<T> {
    /** Internal: how the stand-in prints the packet for the receiving player. */
    String describe();
}
