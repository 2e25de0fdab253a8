/*
 * Localizes the names that TCGGiveCommand's subcommands echo back. In card and pack, each
 * MutableComponent.getString call goes to TcgKoreanText.stringify, and so does each
 * Component.getString call in coin. cardback swaps CardBack.getName for the translated registry
 * key of that back. jar replaces the StringHelper.capitalizeString call with its own capitalising
 * before translate, and it also translates the "unnamed" literal.
 */
package local.irochionline.mixin;

import com.pixelmonmod.pixelmon.api.util.helpers.RegistryHelper;
import com.pixelmonmod.tcg.api.card.personalization.CardBack;
import com.pixelmonmod.tcg.commands.TCGGiveCommand;
import com.pixelmonmod.tcg.init.registry.TCGRegistry;

import local.irochionline.TcgKoreanText;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = TCGGiveCommand.class, remap = false)
public abstract class TcgGiveCommandMixin {

    /**
     * One redirect serves both card and pack because the method array lists both targets.
     */
    @Redirect(
            method = {"card", "pack"},
            at = @At(value = "INVOKE", target = "Lnet/minecraft/network/chat/MutableComponent;getString()Ljava/lang/String;"),
            remap = false
    )
    private String pixelmonServer$translateRegistryName(MutableComponent component) {
        return TcgKoreanText.stringify(component);
    }

    /**
     * coin is matched on the Component owner rather than MutableComponent, so it needs this
     * separate redirect.
     */
    @Redirect(
            method = "coin",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/network/chat/Component;getString()Ljava/lang/String;"),
            remap = false
    )
    private String pixelmonServer$translateCoinName(Component component) {
        return TcgKoreanText.stringify(component);
    }

    @Redirect(
            method = "cardback",
            at = @At(value = "INVOKE", target = "Lcom/pixelmonmod/tcg/api/card/personalization/CardBack;getName()Ljava/lang/String;"),
            remap = false
    )
    private String pixelmonServer$translateCardBackName(CardBack cardBack) {
        // Looks the back up in the card-back registry. When no holder is found, the original
        // getName result is kept untranslated.
        Holder<?> holder = RegistryHelper.getHolder(TCGRegistry.CARD_BACK_REGISTRY, cardBack);
        return holder == null ? cardBack.getName() : TcgKoreanText.translateKey(RegistryHelper.getTranslationKey(holder));
    }

    @Redirect(
            method = "jar",
            at = @At(value = "INVOKE", target = "Lcom/pixelmonmod/pixelmon/api/util/helpers/StringHelper;capitalizeString(Ljava/lang/String;)Ljava/lang/String;"),
            remap = false
    )
    private String pixelmonServer$translateColor(String input) {
        // Capitalize the first letter and turn underscores into spaces before translating
        String withSpaces = input.isEmpty() ? input : Character.toUpperCase(input.charAt(0)) + input.substring(1).replace('_', ' ');
        // For input "light_blue" the string passed to translate is "Light blue", since only the
        // first character is uppercased. An empty input is passed on as is, which keeps charAt(0)
        // from throwing.
        return TcgKoreanText.translate(withSpaces);
    }

    /**
     * Every "unnamed" literal in jar is replaced by its translate result, so the input is always
     * that literal.
     */
    @ModifyConstant(method = "jar", constant = @Constant(stringValue = "unnamed"), remap = false)
    private String pixelmonServer$translateUnnamed(String input) {
        return TcgKoreanText.translate(input);
    }
}
