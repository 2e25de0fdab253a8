/*
 * Routes the client level that Iris world-info uniforms see through ShaderWorlds. Reads of
 * Minecraft.level while the uniforms are registered go through ShaderWorlds.held. The level passed
 * into each uniform lambda is swapped for the result of ShaderWorlds.level. The target is @Pseudo
 * and both injections use require = 0, so a missing class or method skips the change instead of
 * failing the load.
 */
package local.irochionline.mixin;

import local.irochionline.client.ShaderWorlds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.Redirect;

@Pseudo
@Mixin(targets = "net.irisshaders.iris.uniforms.IrisExclusiveUniforms$WorldInfoUniforms", remap = false)
public abstract class IrisWorldInfoMixin {
    /**
     * Runs at the head of each of the seven listed lambdas and replaces their ClientLevel
     * argument, so each lambda body computes from whatever ShaderWorlds.level returns.
     */
    @ModifyVariable(
            method = {
                    "lambda$addWorldInfoUniforms$0",
                    "lambda$addWorldInfoUniforms$1",
                    "lambda$addWorldInfoUniforms$2",
                    "lambda$addWorldInfoUniforms$3",
                    "lambda$addWorldInfoUniforms$4",
                    "lambda$addWorldInfoUniforms$5",
                    "lambda$addWorldInfoUniforms$6"
            },
            at = @At("HEAD"), argsOnly = true, remap = false, require = 0)
    private static ClientLevel irochi$currentLevel(ClientLevel level) {
        return ShaderWorlds.level(level);
    }

    /**
     * Wraps every read of the Minecraft.level field inside addWorldInfoUniforms, so that method
     * sees ShaderWorlds.held's result instead of the raw field.
     */
    @Redirect(method = "addWorldInfoUniforms",
            at = @At(value = "FIELD",
                    target = "Lnet/minecraft/client/Minecraft;level:Lnet/minecraft/client/multiplayer/ClientLevel;"),
            remap = false, require = 0)
    private static ClientLevel irochi$holdNoLevel(Minecraft minecraft) {
        return ShaderWorlds.held(minecraft.level);
    }
}
