/*
 * Runs DhRendering.packLoading at the start of each Iris loadShaderpack call. @Pseudo and require
 * = 0 let the game start without Iris; in that case the hook is never applied and packLoading is
 * not called from here.
 */
package local.irochionline.mixin;

import local.irochionline.client.DhRendering;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Tells DhRendering whenever Iris starts loading a shader pack. */
@Pseudo
@Mixin(targets = "net.irisshaders.iris.Iris", remap = false)
public abstract class IrisPackLoadMixin {
    @Inject(method = "loadShaderpack", at = @At("HEAD"), remap = false, require = 0)
    private static void irochi$distantHorizonsFollows(CallbackInfo ci) {
        DhRendering.packLoading();
    }
}
