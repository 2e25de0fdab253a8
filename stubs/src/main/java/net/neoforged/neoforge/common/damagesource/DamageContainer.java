/* Stand-in for NeoForge's DamageContainer: one incoming hit's source and amount, and the modifiers of each kind of reduction. */
package net.neoforged.neoforge.common.damagesource;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.damagesource.DamageSource;

public class DamageContainer {
    /** The kinds of reduction applied to a hit. */
    public enum Reduction {
        INVULNERABILITY, MOB_EFFECTS, ARMOR, ENCHANTMENTS, ABSORPTION
    }

    private final DamageSource source;
    private final float originalDamage;
    private float newDamage;
    private final Map<Reduction, List<IReductionFunction>> modifiers = new EnumMap<>(Reduction.class);

    public DamageContainer(DamageSource source, float damage) {
        this.source = source;
        this.originalDamage = damage;
        this.newDamage = damage;
    }

    public DamageSource getSource() {
        return source;
    }

    public float getOriginalDamage() {
        return originalDamage;
    }

    public float getNewDamage() {
        return newDamage;
    }

    public void setNewDamage(float damage) {
        this.newDamage = damage;
    }

    public void addModifier(Reduction type, IReductionFunction function) {
        modifiers.computeIfAbsent(type, k -> new ArrayList<>()).add(function);
    }

    /** The reduction of this kind after every modifier added for it, in order. */
    public float modifiedReduction(Reduction type, float reduction) {
        for (IReductionFunction function : modifiers.getOrDefault(type, List.of())) {
            reduction = function.modify(this, reduction);
        }
        return reduction;
    }
}
