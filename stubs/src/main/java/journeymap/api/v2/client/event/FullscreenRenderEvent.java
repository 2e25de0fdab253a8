/* Stand-in for JourneyMap's FullscreenRenderEvent: the full-screen map drawing a frame. */
package journeymap.api.v2.client.event;

import journeymap.api.v2.client.fullscreen.IFullscreen;

public class FullscreenRenderEvent {
    private final IFullscreen fullscreen;

    public FullscreenRenderEvent(IFullscreen fullscreen) {
        this.fullscreen = fullscreen;
    }

    public IFullscreen getFullscreen() {
        return fullscreen;
    }
}
