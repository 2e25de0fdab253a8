/*
 * Cancels handleKeyPress at its head in both Pixelmon move-skill key classes, so pressing those
 * keys does nothing even when a key is bound.
 */
package local.irochionline.mixin;

import com.pixelmonmod.pixelmon.client.keybindings.ChooseMoveSkillKey;
import com.pixelmonmod.pixelmon.client.keybindings.UseMoveSkillKey;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// 필드기 키 입력 처리를 모두 무시한다.
@Mixin(value = {
        ChooseMoveSkillKey.class,
        UseMoveSkillKey.class
}, remap = false)
public abstract class MoveSkillKeysMixin {
    @Inject(method = "handleKeyPress", at = @At("HEAD"), remap = false, cancellable = true)
    private void irochi$noFieldMoves(CallbackInfo info) {
        // Cancelling at HEAD skips the whole original method body.
        info.cancel();
    }
}
