/* Stand-in for JourneyMap's UI manager: the one minimap. */
package journeymap.client.ui;

import journeymap.client.ui.minimap.MiniMap;

public final class UIManager {
    public static final UIManager INSTANCE = new UIManager();

    private final MiniMap miniMap = new MiniMap();

    public MiniMap getMiniMap() {
        return miniMap;
    }
}
