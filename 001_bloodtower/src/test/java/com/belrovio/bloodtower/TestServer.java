package com.belrovio.bloodtower;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.belrovio.bloodtower.game.Game;
import com.belrovio.bloodtower.game.GameManager;
import com.belrovio.bloodtower.game.GamePhase;
import com.belrovio.bloodtower.game.PlayerState;

import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.storage.DimensionDataStorage;
import standin.Console;
import standin.Host;

/** The tests' shared steps: a fresh server, a main-game lobby, phase skips, console lines, translated text and the output received. */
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

    /** alice (op, storyteller) sets the square at the origin and a night spot a player, creates a game, they join. */
    public static Game lobby(List<String> players) {
        Host host = Host.get();
        host.login("alice", true);
        players.forEach(n -> host.login(n, false));
        run("tp alice 0 64 0", "alice /bloodtower zone settownsquare 6");
        for (int i = 0; i < players.size(); i++) run("tp alice " + (50 + 10 * i) + " 64 0", "alice /bloodtower zone addnightspot");
        run("alice /bloodtower create");
        players.forEach(n -> run(n + " /bloodtower join"));
        Game game = GameManager.current();
        game.settings().roleRevealSeconds = 1;
        return game;
    }

    public static PlayerState state(Game game, String name) {
        return game.player(Host.get().player(name).getUUID());
    }

    /** Skips ahead (night to dawn, timed phases on the next tick) until {@code phase}. */
    public static void skipTo(Game game, GamePhase phase) {
        for (int i = 0; i < 8 && game.phase() != phase; i++) {
            run("alice /bloodtower st skip");
            if (game.phase() != phase) Host.get().tick(1);
        }
        assertEquals(phase, game.phase());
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
