// Stand-in for Brigadier (Mojang's command library): only the members the mods call.
package com.mojang.brigadier;

/** A text that can be shown to the user. */
public interface Message {
    String getString();
}
