/* Stand-in for Minecraft's LootContextParamSets: the loot context kinds the mods name. */
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;

public final class LootContextParamSets {
    public static final LootContextParamSet ENCHANTED_ENTITY = new LootContextParamSet(
            Set.of(LootContextParams.THIS_ENTITY, LootContextParams.ENCHANTMENT_LEVEL, LootContextParams.ORIGIN));

    private LootContextParamSets() {
    }
}
