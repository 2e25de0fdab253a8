/* Stand-in for Minecraft's AttributeInstance: one entity's value of an attribute (its base value with its modifiers). */
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public class AttributeInstance {
    private final Holder<Attribute> attribute;
    private double baseValue;
    private final Map<ResourceLocation, AttributeModifier> modifiers = new LinkedHashMap<>();
    /** Told of each change to the base value or the modifiers. */
    private final Consumer<AttributeInstance> onDirty;

    public AttributeInstance(Holder<Attribute> attribute, Consumer<AttributeInstance> onDirty) {
        this.attribute = attribute;
        this.baseValue = attribute.value().getDefaultValue();
        this.onDirty = onDirty;
    }

    public Holder<Attribute> getAttribute() {
        return attribute;
    }

    public double getBaseValue() {
        return baseValue;
    }

    public void setBaseValue(double baseValue) {
        if (baseValue != this.baseValue) {
            this.baseValue = baseValue;
            onDirty.accept(this);
        }
    }

    /** The base value with the modifiers: added values, then base multipliers, then total multipliers. */
    public double getValue() {
        // Returns the sum as computed, with no clamping; Minecraft passes the result through the
        // attribute's sanitizeValue, which keeps ranged attributes within their minimum and
        // maximum.
        double value = baseValue;
        for (AttributeModifier m : modifiers.values()) if (m.operation() == AttributeModifier.Operation.ADD_VALUE) value += m.amount();
        double result = value;
        for (AttributeModifier m : modifiers.values()) if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_BASE) result += value * m.amount();
        for (AttributeModifier m : modifiers.values()) if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL) result *= 1 + m.amount();
        return result;
    }

    public AttributeModifier getModifier(ResourceLocation id) {
        return modifiers.get(id);
    }

    public Collection<AttributeModifier> getModifiers() {
        return modifiers.values();
    }

    public void addOrUpdateTransientModifier(AttributeModifier modifier) {
        if (!modifier.equals(modifiers.put(modifier.id(), modifier))) onDirty.accept(this);
    }

    public void addPermanentModifier(AttributeModifier modifier) {
        // Stores the modifier the same way as a transient one in this stub. Minecraft keeps
        // permanent modifiers apart so that they are saved with the entity and transient ones are
        // not.
        addOrUpdateTransientModifier(modifier);
    }

    public boolean removeModifier(ResourceLocation id) {
        boolean removed = modifiers.remove(id) != null;
        if (removed) onDirty.accept(this);
        return removed;
    }

    /** Takes off every modifier. */
    public void removeModifiers() {
        if (!modifiers.isEmpty()) {
            modifiers.clear();
            onDirty.accept(this);
        }
    }
}
