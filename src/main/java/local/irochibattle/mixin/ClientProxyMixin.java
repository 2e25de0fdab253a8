/*
 * Cancels creation of the battle screen at the head of createScreen while FreeView asks for the
 * menu to stay closed. All other screen types, and the battle screen at other times, pass through
 * untouched.
 */
package local.irochibattle.mixin;

import com.pixelmonmod.pixelmon.client.ClientProxy;
import com.pixelmonmod.pixelmon.enums.EnumGuiScreen;

import local.irochibattle.client.FreeView;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Keeps the battle screen from being created while Free View wants the menu kept closed.
 */
@Mixin(value = ClientProxy.class, remap = false)
public abstract class ClientProxyMixin {

    @Inject(method = "createScreen", at = @At("HEAD"), remap = false, cancellable = true)
    private static void irochiBattle$keepMenuClosed(final Player player, final EnumGuiScreen guiScreen,
            final int[] info, final CallbackInfoReturnable<Screen> returnable) {
        if (guiScreen == EnumGuiScreen.Battle && FreeView.keepsMenuClosed()) {
            // Setting a return value cancels the method, so the caller gets null instead of a
            // battle screen.
            returnable.setReturnValue(null);
        }
    }
}
