/* Stand-in for Minecraft's LootItemConditionType: a kind of loot condition and its codec. */
package net.minecraft.world.level.storage.loot.predicates;

import com.mojang.serialization.MapCodec;

public record LootItemConditionType(MapCodec<? extends LootItemCondition> codec) {
}
