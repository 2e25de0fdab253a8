/* Stand-in for FML's IModBusEvent: events of this type are posted on the mods' own buses. */
package net.neoforged.fml.event;

public interface IModBusEvent {
}
