/*
 * Redirects the sendChat call in onHeldItemChanged. The arguments of the original call are
 * dropped, and the same message key is sent with a single argument: the display name of the
 * event's Pokémon. The handler's HeldItemChangedEvent.Post parameter reaches the redirect as its
 * trailing argument.
 */
package local.irochionline.mixin;

import com.pixelmonmod.pixelmon.PixelmonEventHandler;
import com.pixelmonmod.pixelmon.api.events.HeldItemChangedEvent;
import com.pixelmonmod.pixelmon.comm.ChatHandler;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * The held-item form-change chat line names the Pokémon by the event Pokémon's
 * display name.
 */
@Mixin(value = PixelmonEventHandler.class, remap = false)
public abstract class HeldItemFormNameMixin {
    @Redirect(method = "onHeldItemChanged", at = @At(value = "INVOKE",
              target = "Lcom/pixelmonmod/pixelmon/comm/ChatHandler;sendChat(Lnet/minecraft/world/entity/Entity;Ljava/lang/String;[Ljava/lang/Object;)V"),
              require = 1)
    private void irochi$pokemonName(Entity recipient, String message, Object[] args, HeldItemChangedEvent.Post event) {
        // The original args array is not read; only the message key and recipient are kept.
        ChatHandler.sendChat(recipient, message, new Object[]{event.getPokemon().getDisplayName()});
    }
}
