// Stand-in for NeoForge (three-valued answer): only the members the mods call.
package net.neoforged.neoforge.common.util;

public enum TriState {
    DEFAULT,
    FALSE
}
