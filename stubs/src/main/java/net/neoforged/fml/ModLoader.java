/* Stand-in for FML's ModLoader: posts an event on every mod's bus, in the order the mods were found. */
package net.neoforged.fml;

import net.neoforged.bus.api.Event;

public final class ModLoader {
    private ModLoader() {
    }

    public static <T extends Event> T postEvent(T event) {
        ModList.get().containers.values().forEach(mod -> mod.getEventBus().post(event));
        return event;
    }
}
