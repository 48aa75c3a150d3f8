// Stand-in for NeoForge (inter-mod messages): only the members the mods call.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Stream;

public final class InterModComms {
    private static final List<IMCMessage> QUEUE = new ArrayList<>();

    private InterModComms() {}

    public record IMCMessage(String senderModId, String modId, String method, Supplier<?> messageSupplier) {}

    /** Queues a message from {@code senderModId} for {@code modId}, handed out by {@link #getMessages}. */
    public static synchronized boolean sendTo(String senderModId, String modId, String method, Supplier<?> thing) {
        return QUEUE.add(new IMCMessage(senderModId, modId, method, thing));
    }

    /** Takes the queued messages for {@code modId}, in the order they were sent. */
    public static synchronized Stream<IMCMessage> getMessages(String modId) {
        List<IMCMessage> taken = new ArrayList<>();
        QUEUE.removeIf(m -> m.modId().equals(modId) && taken.add(m));
        return taken.stream();
    }
}
