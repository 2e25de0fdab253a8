/*
 * Filters the key mappings that Pixelmon's ClientProxy.registerKeyBindings hands to the
 * registration event. The choose and use move-skill keys are left out and unbound, and every other
 * mapping registers as before.
 */
package local.irochionline.mixin;

import com.mojang.blaze3d.platform.InputConstants;
import com.pixelmonmod.pixelmon.client.ClientProxy;
import com.pixelmonmod.pixelmon.client.keybindings.ChooseMoveSkillKey;
import com.pixelmonmod.pixelmon.client.keybindings.UseMoveSkillKey;

import net.minecraft.client.KeyMapping;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

// Pixelmon의 필드기 키 매핑은 등록하지 않는다.
@Mixin(value = ClientProxy.class, remap = false)
public abstract class MoveSkillKeyRegisterMixin {
    @Redirect(method = "registerKeyBindings", remap = false, at = @At(value = "INVOKE",
            target = "Lnet/neoforged/neoforge/client/event/RegisterKeyMappingsEvent;register(Lnet/minecraft/client/KeyMapping;)V"))
    private static void irochi$skipFieldMoveKeys(RegisterKeyMappingsEvent event, KeyMapping mapping) {
        if (mapping instanceof ChooseMoveSkillKey || mapping instanceof UseMoveSkillKey) {
            // 등록하지 않고 키를 미지정(UNKNOWN)으로 둔다.
            mapping.setKey(InputConstants.UNKNOWN);
            return;
        }
        // Each register call in the method is replaced by this one, so any other mapping must be
        // passed on here or it would never be registered.
        event.register(mapping);
    }
}
