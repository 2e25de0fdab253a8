/* Stand-in for JourneyMap's UIState: a map UI's zoom and the screen area it draws in. */
package journeymap.api.v2.client.util;

import java.awt.geom.Rectangle2D;

public class UIState {
    public final int zoom;
    public final Rectangle2D.Double displayBounds;

    public UIState(int zoom, Rectangle2D.Double displayBounds) {
        this.zoom = zoom;
        this.displayBounds = displayBounds;
    }
}
