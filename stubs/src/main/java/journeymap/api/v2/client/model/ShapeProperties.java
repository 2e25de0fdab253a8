/* Stand-in for JourneyMap's ShapeProperties: fill and stroke of a drawn shape. */
package journeymap.api.v2.client.model;

/**
 * Only setters exist here and nothing reads the values back, unlike JourneyMap's ShapeProperties,
 * which also has getters for the renderer.
 */
public class ShapeProperties {
    private int fillColor;
    private float fillOpacity = 0.5F;
    private float strokeOpacity = 1F;
    private float strokeWidth = 2F;

    public ShapeProperties setFillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    public ShapeProperties setFillOpacity(float fillOpacity) {
        this.fillOpacity = fillOpacity;
        return this;
    }

    public ShapeProperties setStrokeOpacity(float strokeOpacity) {
        this.strokeOpacity = strokeOpacity;
        return this;
    }

    public ShapeProperties setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }
}
