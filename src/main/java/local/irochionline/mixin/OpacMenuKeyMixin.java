/*
 * Wraps every consumeClick call in the claims mod's ClientTickHandler.tick. @Pseudo lets loading
 * continue when that class is absent.
 */
package local.irochionline.mixin;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

// PAC 메뉴 키를 누르면 PAC 화면 대신 마을 메뉴 명령을 보낸다. PAC 쪽에는 항상 눌리지 않은 것으로 돌려준다.
@Pseudo
@Mixin(targets = "xaero.pac.client.ClientTickHandler", remap = false)
public abstract class OpacMenuKeyMixin {
    @Redirect(method = "tick", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/KeyMapping;consumeClick()Z"), remap = false)
    private boolean irochi$openVillageMenu(KeyMapping keyMapping) {
        // The real consumeClick still runs so a queued press is used up rather than staying
        // pending for later ticks.
        boolean consumed = keyMapping.consumeClick();
        if (!consumed) return false;

        Minecraft minecraft = Minecraft.getInstance();
        // The command is sent only with a player and a connection present and no screen open, so a
        // press while a menu is open is swallowed.
        if (minecraft.player != null && minecraft.getConnection() != null
                && minecraft.screen == null) {
            minecraft.getConnection().sendCommand("irochivillageui");
        }
        // Returning false after a real click keeps tick from taking its own branch for that key.
        return false;
    }
}
