// Stand-in for NeoForge (key mapping registration): only the members the mods call.
package net.neoforged.neoforge.client.event;

import java.util.Map;
import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    private final Map<String, KeyMapping> keys;

    /** Internal: registered mappings go into this map, by name. */
    public RegisterKeyMappingsEvent(Map<String, KeyMapping> keys) {
        this.keys = keys;
    }

    public void register(KeyMapping key) {
        keys.put(key.getName(), key);
    }
}
