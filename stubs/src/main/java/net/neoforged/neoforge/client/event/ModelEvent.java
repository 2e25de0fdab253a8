/* Stand-in for NeoForge's ModelEvent: posted on the mod bus around the baking of models. */
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class ModelEvent extends Event {
    /** The models are baked (after a resource reload). */
    public static class BakingCompleted extends ModelEvent implements IModBusEvent {
    }
}
