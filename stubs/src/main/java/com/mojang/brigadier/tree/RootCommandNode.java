// Stand-in for Brigadier (Mojang's command library): only the members the mods call.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.StringReader;

import java.util.Map;

/** The nameless root of a dispatcher's tree. */
public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super(null, s -> true);
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public void parse(StringReader reader, Map<String, Object> arguments) {
    }
}
