// Stand-in for Minecraft 1.21.1 (the game client): only the members the mods call.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.Queue;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;

public class Minecraft {
    /** Internal: the fixed size of the window in GUI pixels (1920x1080 at GUI scale 3). */
    public static final int WIDTH = 640, HEIGHT = 360;
    private static final Minecraft INSTANCE = new Minecraft();
    private final Queue<Runnable> pending = new ArrayDeque<>();

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public final Font font = new Font();
    public final Options options = new Options();
    public final GameRenderer gameRenderer = new GameRenderer();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(this, WIDTH, HEIGHT);
    }

    /**
     * Internal: queues work for the client's main thread (payload handlers). The game runs it on a
     * later frame, after the code that is running now has returned (runTasks).
     */
    public void execute(Runnable task) {
        pending.add(task);
    }

    /** Internal (host, after each console line and client tick): runs the queued work, and the work it queues. */
    public void runTasks() {
        while (!pending.isEmpty()) pending.poll().run();
    }
}
