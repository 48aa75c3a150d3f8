// Stand-in for NeoForge (physical side): only the members the mods call.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
