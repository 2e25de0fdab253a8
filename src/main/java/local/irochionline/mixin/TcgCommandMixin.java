/*
 * Passes the usage text that TCGCommand.getUsage returns through TcgKoreanText.translate just
 * before the caller receives it.
 */
package local.irochionline.mixin;

import com.pixelmonmod.tcg.commands.TCGCommand;

import local.irochionline.TcgKoreanText;

import net.minecraft.commands.CommandSourceStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = TCGCommand.class, remap = false)
public abstract class TcgCommandMixin {

    /**
     * At RETURN the original method has already built its string, and cancellable = true is needed
     * for setReturnValue to replace it.
     */
    @Inject(method = "getUsage", at = @At("RETURN"), cancellable = true, remap = false)
    private void pixelmonServer$translateUsage(CommandSourceStack source, CallbackInfoReturnable<String> info) {
        info.setReturnValue(TcgKoreanText.translate(info.getReturnValue()));
    }
}
