/* Stand-in for JourneyMap's PopupMenuEvent: a map popup menu about to open; cancelling keeps it shut. */
package journeymap.api.v2.client.event;

public class PopupMenuEvent {
    private boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
