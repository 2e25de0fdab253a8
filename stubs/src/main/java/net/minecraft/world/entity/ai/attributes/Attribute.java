/* Stand-in for Minecraft's Attribute: a kind of entity attribute and its default value. */
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final String descriptionId;
    private final double defaultValue;
    private boolean syncable;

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

    /** Whether an entity's value goes to the clients that see it (the attributes a client needs). */
    public Attribute setSyncable(boolean syncable) {
        this.syncable = syncable;
        return this;
    }

    public boolean isClientSyncable() {
        return syncable;
    }
}
