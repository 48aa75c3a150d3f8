// Stand-in for NeoForge (marker of events posted on a mod's own bus): only the members the mods call.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
