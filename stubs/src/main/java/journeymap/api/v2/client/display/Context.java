/* Stand-in for JourneyMap's display Context: the map UIs and map types an overlay can show in. */
package journeymap.api.v2.client.display;

import java.util.EnumSet;

public interface Context {
    enum UI {
        Any, Fullscreen, Minimap, Webmap
    }

    enum MapType {
        Any, Day, Night, Underground, Topo, Biome;

        public static EnumSet<MapType> all() {
            return EnumSet.allOf(MapType.class);
        }
    }
}
