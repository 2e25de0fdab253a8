/* Stand-in for Epic Fight's cancelable event: a listener may cancel what the event announces. */
package local.irochibattle.epicfight.api.event;

public abstract class CancelableEvent {
    private boolean canceled;

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
