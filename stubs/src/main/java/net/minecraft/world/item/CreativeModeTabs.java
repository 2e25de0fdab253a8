/* Stand-in for Minecraft's CreativeModeTabs: rebuilds every registered tab when the display parameters change (a cleared cache forces it). */
package net.minecraft.world.item;

import java.util.Objects;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;

public class CreativeModeTabs {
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
