/*
 * Rewrites the tooltip text that CardItem.appendHoverText builds by replacing its two
 * RegistryHelper.getTranslationKey calls. The ResourceKey overload has its key passed through
 * TcgKoreanText.translateKey. The Holder overload does the same, unless the holder wraps an
 * ImmutableCard, which gets a fixed Korean category label instead.
 */
package local.irochionline.mixin;

import com.pixelmonmod.pixelmon.api.util.helpers.RegistryHelper;
import com.pixelmonmod.tcg.api.card.ImmutableCard;
import com.pixelmonmod.tcg.item.CardItem;

import local.irochionline.TcgKoreanText;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = CardItem.class, remap = false)
public abstract class TcgCardItemMixin {

    /**
     * Every getTranslationKey(ResourceKey) call inside appendHoverText lands here, and the
     * original lookup still runs first.
     */
    @Redirect(
            method = "appendHoverText",
            at = @At(value = "INVOKE", target = "Lcom/pixelmonmod/pixelmon/api/util/helpers/RegistryHelper;getTranslationKey(Lnet/minecraft/resources/ResourceKey;)Ljava/lang/String;"),
            remap = false
    )
    private String pixelmonServer$translateSet(ResourceKey<?> id) {
        return TcgKoreanText.translateKey(RegistryHelper.getTranslationKey(id));
    }

    @Redirect(
            method = "appendHoverText",
            at = @At(value = "INVOKE", target = "Lcom/pixelmonmod/pixelmon/api/util/helpers/RegistryHelper;getTranslationKey(Lnet/minecraft/core/Holder;)Ljava/lang/String;"),
            remap = false
    )
    private String pixelmonServer$translateRarityOrType(Holder<?> holder) {
        // Cards are labelled by kind, checked in order: a Pokémon card first, then energy, and any
        // other card falls to the trainer label.
        if (holder.value() instanceof ImmutableCard card) {
            if (card.isPokemonCard()) return "포켓몬 카드";
            if (card.isEnergy()) return "에너지 카드";
            return "트레이너스 카드";
        }
        // Holders that do not wrap a card keep the original key lookup, wrapped by translateKey.
        return TcgKoreanText.translateKey(RegistryHelper.getTranslationKey(holder));
    }
}
