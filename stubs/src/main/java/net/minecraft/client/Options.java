// Stand-in for Minecraft 1.21.1 (the client options): only the members the mods call.
package net.minecraft.client;

public class Options {
    public boolean hideGui;
}
