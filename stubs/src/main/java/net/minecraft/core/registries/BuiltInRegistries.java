/* Stand-in for Minecraft's BuiltInRegistries: the game's registries of items, blocks, entity types, creative tabs and mob effects, filled by Items, MobEffects and the mods' DeferredRegisters. */
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    public static final DefaultedRegistry<Item> ITEM = new DefaultedRegistry<>(ResourceLocation.withDefaultNamespace("air"));
    public static final Registry<Block> BLOCK = new Registry<>();
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>();
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = new Registry<>();
    public static final Registry<net.minecraft.world.effect.MobEffect> MOB_EFFECT = new Registry<>();

    static {
        // The vanilla items and effects register themselves when Items and MobEffects load.
        Object air = Items.AIR;
        Object absorption = net.minecraft.world.effect.MobEffects.ABSORPTION;
    }

    private BuiltInRegistries() {
    }
}
