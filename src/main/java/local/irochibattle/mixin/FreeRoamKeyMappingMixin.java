/*
 * Hooks Pixelmon's free-roam key handler in two ways. At its start, FreeView.onToggleKey handles
 * the press first and, by returning true, stops the original. Inside the original, each key
 * display-name lookup is answered by FreeView.keyLabel instead. Both hooks act only within
 * handleKeyPress.
 */
package local.irochibattle.mixin;

import com.mojang.blaze3d.platform.InputConstants;
import com.pixelmonmod.pixelmon.client.keybindings.FreeRoamKeyMapping;

import local.irochibattle.client.FreeView;

import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** 자유 이동 키를 FreeView 가 먼저 처리하면 원래 처리는 건너뛴다. */
@Mixin(value = FreeRoamKeyMapping.class, remap = false)
public abstract class FreeRoamKeyMappingMixin {

    @Inject(method = "handleKeyPress", at = @At("HEAD"), remap = false, cancellable = true)
    private void irochiBattle$toggle(CallbackInfo ci) {
        // On false the original handler runs, and the redirect below then supplies its key names.
        if (FreeView.onToggleKey()) ci.cancel();
    }

    /** 안내에 쓰는 키 이름은 FreeView.keyLabel 로 만든다. */
    @Redirect(method = "handleKeyPress", remap = false, at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/platform/InputConstants$Key;getDisplayName()Lnet/minecraft/network/chat/Component;"))
    private Component irochiBattle$latinKeyName(InputConstants.Key key) {
        // Applies to every getDisplayName call on a key inside handleKeyPress.
        return FreeView.keyLabel(key);
    }
}
