/* Stand-in for JourneyMap's IFullscreen: the full-screen map, which can be centred and zoomed. */
package journeymap.api.v2.client.fullscreen;

import journeymap.api.v2.client.util.UIState;

public interface IFullscreen {
    void centerOn(double x, double z);

    UIState getUiState();

    void zoomIn();

    void zoomOut();
}
