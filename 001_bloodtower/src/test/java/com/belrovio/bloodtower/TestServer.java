package com.belrovio.bloodtower;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.storage.DimensionDataStorage;
import standin.Console;
import standin.Host;

/** The tests' shared steps: a fresh server, console lines, translated text and the output received. */
public final class TestServer {
    private TestServer() {
    }

    /** The booted host on a new server with no saved data and no output (the old server saves as it stops). */
    public static Host fresh() {
        Host host = Host.boot();
        host.stop();
        DimensionDataStorage.PERSISTED.clear();
        host.restart();
        Host.OUTPUT.clear();
        return host;
    }

    /** Runs each line on the host's console. */
    public static void run(String... lines) {
        for (String line : lines) Console.run(Host.get(), line);
    }

    /** The text of a translation key, as a player reads it. */
    public static String tr(String key, Object... args) {
        return Component.translatable(key, args).getString();
    }

    /** Whether a player or the console received exactly that line. */
    public static boolean said(String line) {
        return Host.OUTPUT.contains(line);
    }
}
