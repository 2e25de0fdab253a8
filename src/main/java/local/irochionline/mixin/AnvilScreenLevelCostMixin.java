package local.irochionline.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import local.irochionline.hud.LevelCost;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AnvilScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * While LevelCost is on for the player, the anvil's cost line tells the levels in won
 * (LevelCost.anvilLine), red when the money buys fewer levels than the cost (LevelCost.affordable).
 */
@Mixin(value = AnvilScreen.class, remap = false)
public abstract class AnvilScreenLevelCostMixin {
    @Redirect(method = "renderLabels", at = @At(value = "FIELD",
            target = "Lnet/minecraft/client/player/LocalPlayer;experienceLevel:I", opcode = Opcodes.GETFIELD))
    private int irochiOnline$wonLevels(LocalPlayer player) {
        return LevelCost.on(player) ? LevelCost.affordable() : player.experienceLevel;
    }

    @WrapOperation(method = "renderLabels", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/network/chat/Component;translatable(Ljava/lang/String;[Ljava/lang/Object;)Lnet/minecraft/network/chat/MutableComponent;"))
    private MutableComponent irochiOnline$costInWon(String key, Object[] args, Operation<MutableComponent> original) {
        MutableComponent won = key.equals("container.repair.cost") && args.length > 0 && args[0] instanceof Integer levels
                ? LevelCost.anvilLine(Minecraft.getInstance().player, levels) : null;
        return won != null ? won : original.call(key, args);
    }
}
