/* Stand-in for Minecraft's CreativeModeTabs: rebuilds every registered tab when the display parameters change (a cleared cache forces it). */
package net.minecraft.world.item;

import java.util.Objects;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class CreativeModeTabs {
    /** The vanilla tab the mods add blocks to. */
    public static final ResourceKey<CreativeModeTab> FUNCTIONAL_BLOCKS = ResourceKey.create(Registries.CREATIVE_MODE_TAB,
            ResourceLocation.withDefaultNamespace("functional_blocks"));

    /** The vanilla tab of weapons (the host's holds the netherite sword, after which mods insert theirs). */
    public static final ResourceKey<CreativeModeTab> COMBAT = ResourceKey.create(Registries.CREATIVE_MODE_TAB,
            ResourceLocation.withDefaultNamespace("combat"));

    /** Registers the vanilla tabs, before the mods' (the host calls it at boot). */
    public static void bootstrap() {
        BuiltInRegistries.CREATIVE_MODE_TAB.register(FUNCTIONAL_BLOCKS,
                CreativeModeTab.builder().title(Component.translatable("itemGroup.functional")).build());
        BuiltInRegistries.CREATIVE_MODE_TAB.register(COMBAT, CreativeModeTab.builder().title(Component.translatable("itemGroup.combat"))
                .displayItems((parameters, output) -> output.accept(Items.NETHERITE_SWORD)).build());
    }

    private static CreativeModeTab.ItemDisplayParameters CACHED_PARAMETERS;

    /** True when the tabs were rebuilt. */
    public static boolean tryRebuildTabContents(boolean hasPermissions, HolderLookup.Provider holders) {
        CreativeModeTab.ItemDisplayParameters parameters = new CreativeModeTab.ItemDisplayParameters(hasPermissions, holders);
        if (Objects.equals(parameters, CACHED_PARAMETERS)) {
            return false;
        }
        CACHED_PARAMETERS = parameters;
        BuiltInRegistries.CREATIVE_MODE_TAB.entries.forEach(tab -> tab.buildContents(parameters));
        return true;
    }
}
