/*
 * Blocks item dropping from container and creative inventory screens while the player is in the
 * pixelmon_server:lobby dimension. slotClicked is cancelled at its head, and a red message is
 * shown on the action bar instead.
 */
package local.irochionline.mixin;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = {
        AbstractContainerScreen.class,
        CreativeModeInventoryScreen.class
}, remap = false)
public abstract class LobbyInventoryDropMixin {
    @Inject(method = "slotClicked", at = @At("HEAD"), cancellable = true)
    private void psc$preventDrop(Slot slot, int slotId, int button, ClickType type,
                                 CallbackInfo info) {
        Minecraft minecraft = Minecraft.getInstance();
        // With no player, or in any other dimension, the click passes through untouched.
        if (minecraft.player == null
                || !minecraft.player.level().dimension().location().toString()
                .equals("pixelmon_server:lobby")) return;
        // Only drops are blocked: any THROW click, or a PICKUP or QUICK_MOVE click on slotId -999,
        // the id vanilla uses for clicks outside the container. For example, PICKUP on slot 5
        // returns here, while PICKUP on -999 goes on to the cancel.
        if (type != ClickType.THROW && (slotId != -999
                || type != ClickType.PICKUP && type != ClickType.QUICK_MOVE)) return;
        minecraft.player.displayClientMessage(Component.literal(
                "로비에서는 아이템을 버릴 수 없습니다.").withStyle(ChatFormatting.RED), true);
        info.cancel();
    }
}
