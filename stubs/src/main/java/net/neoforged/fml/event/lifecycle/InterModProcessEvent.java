// Stand-in for NeoForge (inter-mod messages are processed now): only the members the mods call.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class InterModProcessEvent extends Event implements IModBusEvent {
}
