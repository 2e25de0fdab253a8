/* Stand-in for JourneyMap's PolygonOverlay: a filled polygon (with holes) drawn over the map of one dimension. */
package journeymap.api.v2.client.display;

import java.util.EnumSet;
import java.util.Set;

import journeymap.api.v2.client.model.MapPolygonWithHoles;
import journeymap.api.v2.client.model.ShapeProperties;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class PolygonOverlay {
    private final String modId;
    private final ResourceKey<Level> dimension;
    private final ShapeProperties shapeProperties;
    private MapPolygonWithHoles polygon;
    private Context.UI[] activeUIs = {Context.UI.Any};
    private Set<Context.MapType> activeMapTypes = EnumSet.of(Context.MapType.Any);
    private int minZoom;
    private int maxZoom = 8;
    private int displayOrder;
    /** Set when the shape changed, until the map draws it again. */
    public boolean needsRerender;

    public PolygonOverlay(String modId, ResourceKey<Level> dimension, ShapeProperties shapeProperties, MapPolygonWithHoles polygon) {
        this.modId = modId;
        this.dimension = dimension;
        this.shapeProperties = shapeProperties;
        this.polygon = polygon;
    }

    public PolygonOverlay setActiveUIs(Context.UI[] activeUIs) {
        this.activeUIs = activeUIs;
        return this;
    }

    public PolygonOverlay setActiveMapTypes(Set<Context.MapType> activeMapTypes) {
        this.activeMapTypes = activeMapTypes;
        return this;
    }

    public PolygonOverlay setMinZoom(int minZoom) {
        this.minZoom = minZoom;
        return this;
    }

    public PolygonOverlay setMaxZoom(int maxZoom) {
        this.maxZoom = maxZoom;
        return this;
    }

    public PolygonOverlay setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
        return this;
    }

    public PolygonOverlay setPolygonWithHoles(MapPolygonWithHoles polygon) {
        this.polygon = polygon;
        return this;
    }

    public void flagForRerender() {
        needsRerender = true;
    }

    @Override
    public String toString() {
        return modId + " polygon in " + dimension.location() + " (" + polygon.hull().getPoints().size() + " points, "
                + polygon.holes().size() + " holes, zoom " + minZoom + ".." + maxZoom + ", order " + displayOrder + ")";
    }
}
