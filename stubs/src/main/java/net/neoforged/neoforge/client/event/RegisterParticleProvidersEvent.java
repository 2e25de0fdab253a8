/*
 * Stand-in for NeoForge's RegisterParticleProvidersEvent: posted on the mod bus to collect the particle providers.
 * registerSpecial waits for Minecraft's ParticleProvider stand-in (see the helper report).
 */
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterParticleProvidersEvent extends Event implements IModBusEvent {
}
