/*
 * Lets the battle menu and then the free view consume mouse button presses before the normal mouse
 * handling runs.
 */
package local.irochibattle.mixin;

import local.irochibattle.client.BattleMenu;
import local.irochibattle.client.FreeView;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MouseHandler.class)
public abstract class MouseHandlerMixin {

    @Inject(method = "onPress", at = @At("HEAD"), cancellable = true)
    private void irochiBattle$cursorClick(long window, int button, int action, int modifiers, CallbackInfo info) {
        // Only presses on the game's own window are considered; releases and events for other
        // windows pass straight through.
        if (window != Minecraft.getInstance().getWindow().getWindow() || action == GLFW.GLFW_RELEASE) return;
        // Short-circuit order matters: when BattleMenu.click claims the button,
        // FreeView.stepMessages is not called at all.
        if (BattleMenu.click(button) || FreeView.stepMessages(button)) info.cancel();
    }
}
