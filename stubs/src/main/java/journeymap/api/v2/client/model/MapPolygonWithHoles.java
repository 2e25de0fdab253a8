/* Stand-in for JourneyMap's MapPolygonWithHoles: an outline with the polygons cut out of it. */
package journeymap.api.v2.client.model;

import java.util.List;

public record MapPolygonWithHoles(MapPolygon hull, List<MapPolygon> holes) {
}
