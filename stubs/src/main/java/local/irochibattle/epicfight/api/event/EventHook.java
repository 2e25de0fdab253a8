/* Stand-in for Epic Fight's event hook: listeners of one Epic Fight event, run in order when the event is posted. */
package local.irochibattle.epicfight.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class EventHook<T> {
    private final List<Consumer<? super T>> listeners = new ArrayList<>();

    public void registerEvent(Consumer<? super T> listener) {
        listeners.add(listener);
    }

    /** Runs every listener with the event and returns it. */
    public T post(T event) {
        for (Consumer<? super T> listener : listeners) {
            listener.accept(event);
        }
        return event;
    }
}
