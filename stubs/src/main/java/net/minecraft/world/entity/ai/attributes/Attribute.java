/* Stand-in for Minecraft's Attribute: a kind of entity attribute and its default value. */
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final String descriptionId;
    private final double defaultValue;

    public Attribute(String descriptionId, double defaultValue) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
    }

    public String getDescriptionId() {
        return descriptionId;
    }

    public double getDefaultValue() {
        return defaultValue;
    }
}
