/*
 * Gives static write access to the creative-tab cache field of CreativeModeTabs. Mixin replaces
 * the AssertionError body with the field write, so the throw runs only if the mixin was not
 * applied.
 */
package local.irochionline.mixin;

import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

// Writes the cached creative-tab display parameters.
@Mixin(CreativeModeTabs.class)
public interface CreativeTabsAccess {
    @Accessor("CACHED_PARAMETERS")
    static void irochiOnline$setCachedParameters(CreativeModeTab.ItemDisplayParameters parameters) {
        throw new AssertionError();
    }
}
