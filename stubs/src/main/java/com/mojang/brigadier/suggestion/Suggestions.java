// Stand-in for Brigadier (Mojang's command library): only the members the mods call.
package com.mojang.brigadier.suggestion;

import java.util.List;

/** The completions offered for the argument being typed. */
public record Suggestions(List<String> list) {
}
