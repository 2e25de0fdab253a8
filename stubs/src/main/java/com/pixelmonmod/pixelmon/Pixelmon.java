/* Stand-in for Pixelmon's mod class: the bus Pixelmon posts its own events on. */
package com.pixelmonmod.pixelmon;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public final class Pixelmon {
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();

    private Pixelmon() {
    }
}
