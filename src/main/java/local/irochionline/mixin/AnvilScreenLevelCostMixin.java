package local.irochionline.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import local.irochionline.hud.LevelCost;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AnvilScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * While LevelCost is on for the player, the anvil's cost line tells the levels in won
 * (LevelCost.anvilLine), red when the money buys fewer levels than the cost (LevelCost.affordable).
 */
@Mixin(value = AnvilScreen.class, remap = false)
public abstract class AnvilScreenLevelCostMixin {
    // The line is red when the result slot refuses the pickup, which the game decides by the player's levels.
    @WrapOperation(method = "renderLabels", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/inventory/Slot;mayPickup(Lnet/minecraft/world/entity/player/Player;)Z"))
    private boolean irochiOnline$wonLevels(Slot result, Player player, Operation<Boolean> original) {
        return LevelCost.on(player) ? LevelCost.affordable() >= ((AnvilScreen) (Object) this).getMenu().getCost() : original.call(result, player);
    }

    @WrapOperation(method = "renderLabels", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/network/chat/Component;translatable(Ljava/lang/String;[Ljava/lang/Object;)Lnet/minecraft/network/chat/MutableComponent;"))
    private MutableComponent irochiOnline$costInWon(String key, Object[] args, Operation<MutableComponent> original) {
        MutableComponent won = key.equals("container.repair.cost") && args.length > 0 && args[0] instanceof Integer levels
                ? LevelCost.anvilLine(Minecraft.getInstance().player, levels) : null;
        return won != null ? won : original.call(key, args);
    }
}
