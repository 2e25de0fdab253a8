/* Stand-in for Minecraft's LootItemCondition: a test on a loot context, of a registered condition type. */
package net.minecraft.world.level.storage.loot.predicates;

import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;

public interface LootItemCondition extends Predicate<LootContext> {
    LootItemConditionType getType();

    default Set<LootContextParam<?>> getReferencedContextParams() {
        return Set.of();
    }
}
