/* Stand-in for JourneyMap's event channel: mods subscribe listeners by mod id, and each posted event reaches them in order. */
package journeymap.api.v2.common.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class Subscribers<T> {
    private final List<Consumer<T>> listeners = new ArrayList<>();

    public void subscribe(String modId, Consumer<T> listener) {
        listeners.add(listener);
    }

    public T post(T event) {
        for (Consumer<T> listener : listeners) {
            listener.accept(event);
        }
        return event;
    }
}
