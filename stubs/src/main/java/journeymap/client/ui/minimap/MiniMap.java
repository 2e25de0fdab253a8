/* Stand-in for JourneyMap's minimap: its shared state (the zoom) and the redraw of its info lines. */
package journeymap.client.ui.minimap;

import host.Host;

public final class MiniMap {
    private static final State STATE = new State();

    public static State state() {
        return STATE;
    }

    public void updateDisplayVars(boolean force) {
        Host.log("[journeymap] minimap info lines redrawn");
    }

    /** The minimap's zoom. */
    public static final class State {
        private int zoom = 1;

        public int getZoom() {
            return zoom;
        }

        public void setZoom(int zoom) {
            this.zoom = zoom;
            Host.log("[journeymap] minimap zoom " + zoom);
        }
    }
}
