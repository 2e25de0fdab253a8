package local.irochionline.mixin;

import local.irochionline.client.ShaderWorlds;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets ShaderWorlds replace the dimension Iris reports for the current world. The hook
 * is optional (require = 0): without Iris, or if the method changes, nothing happens.
 */
@Pseudo
@Mixin(targets = "net.irisshaders.iris.Iris", remap = false)
public abstract class IrisDimensionMixin {
    @Inject(method = "getCurrentDimension", at = @At("RETURN"), cancellable = true, remap = false, require = 0)
    private static void irochi$sameWorldGroup(CallbackInfoReturnable<Object> cir) {
        Object shared = ShaderWorlds.current(cir.getReturnValue());
        if (shared != null) {
            cir.setReturnValue(shared);
        }
    }
}
