/*
 * Targets both the Kyurem and Calyrex form-change classes. In their execute methods, the entity's
 * getDisplayName call is swapped for getNickname, so any text built from that call shows the
 * nickname component.
 */
package local.irochionline.mixin;

import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;
import com.pixelmonmod.pixelmon.entities.pixelmon.interactions.formChanges.CalyrexFormChange;
import com.pixelmonmod.pixelmon.entities.pixelmon.interactions.formChanges.KyuremFormChange;

import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * The Kyurem and Calyrex form-change messages name the Pokémon by its nickname
 * instead of the entity's display name.
 */
@Mixin(value = {KyuremFormChange.class, CalyrexFormChange.class}, remap = false)
public abstract class FormChangeNameMixin {
    // With require = 1, Mixin fails at load if no matching getDisplayName call is found, instead
    // of quietly leaving the message unchanged.
    @Redirect(method = "execute", at = @At(value = "INVOKE",
              target = "Lcom/pixelmonmod/pixelmon/entities/pixelmon/PixelmonEntity;getDisplayName()Lnet/minecraft/network/chat/Component;"),
              require = 1)
    private Component irochi$pokemonName(PixelmonEntity pixelmonEntity) {
        return pixelmonEntity.getNickname();
    }
}
