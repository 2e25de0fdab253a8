/* Stand-in for NeoForge's IReductionFunction: changes one kind of damage reduction (armour, enchantments...), given the current one. */
package net.neoforged.neoforge.common.damagesource;

@FunctionalInterface
public interface IReductionFunction {
    float modify(DamageContainer container, float reductionIn);
}
