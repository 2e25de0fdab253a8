/*
 * Overrides Pokemon.getDisplayNameWithRibbon at its start. When a displayed ribbon has a suffix,
 * the result is a translatable component with the display name as the first argument and the
 * suffix as the second, so the translation text decides their order and wording.
 */
package local.irochionline.mixin;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.ribbon.MutableRibbonData;

import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Builds the ribbon title from the Pokémon's display name and the displayed ribbon's suffix
 * through the {@code irochionline.ribbon.titled} translation.
 */
@Mixin(value = Pokemon.class, remap = false)
public abstract class RibbonTitleOrderMixin {
    @Inject(method = "getDisplayNameWithRibbon", at = @At("HEAD"), cancellable = true, require = 1)
    private void irochi$titleOrder(CallbackInfoReturnable<Component> cir) {
        Pokemon pokemon = (Pokemon) (Object) this;
        // Eggs and Pokémon with no displayed ribbon return early without a return value, so the
        // original method runs.
        if (pokemon.isEgg() || pokemon.getDisplayedRibbon() == null) {
            return;
        }

        MutableRibbonData ribbonData = pokemon.getDisplayedRibbon().getRibbonData();
        // Missing ribbon data or a null suffix falls back to the original method the same way.
        if (ribbonData == null || ribbonData.getSuffix() == null) {
            return;
        }

        cir.setReturnValue(Component.translatable(
            "irochionline.ribbon.titled",
            pokemon.getDisplayName(),
            ribbonData.getSuffix()
        ));
    }
}
