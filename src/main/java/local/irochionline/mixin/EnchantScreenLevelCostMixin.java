package local.irochionline.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import local.irochionline.hud.LevelCost;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.EnchantmentScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * While LevelCost is on for the player, the enchanting screen reads the player's
 * level as Integer.MAX_VALUE, so no row is drawn as unaffordable because of levels,
 * and the row's tooltip tells the levels it spends in won (LevelCost.enchantLine).
 */
@Mixin(value = EnchantmentScreen.class, remap = false)
public abstract class EnchantScreenLevelCostMixin {
    // Replaces the level reads in both renderBg and render.
    @Redirect(method = {"renderBg", "render"}, at = @At(value = "FIELD",
                    target = "Lnet/minecraft/client/player/LocalPlayer;experienceLevel:I", opcode = Opcodes.GETFIELD),
            require = 2)
    private int irochiOnline$noLevelLook(LocalPlayer player) {
        return LevelCost.on(player) ? Integer.MAX_VALUE : player.experienceLevel;
    }

    // The one-level line of the first row.
    @WrapOperation(method = "render", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/network/chat/Component;translatable(Ljava/lang/String;)Lnet/minecraft/network/chat/MutableComponent;"))
    private MutableComponent irochiOnline$oneLevelInWon(String key, Operation<MutableComponent> original) {
        MutableComponent won = key.equals("container.enchant.level.one") ? LevelCost.enchantLine(Minecraft.getInstance().player, 1) : null;
        return won != null ? won : original.call(key);
    }

    // The levels line of the other rows.
    @WrapOperation(method = "render", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/network/chat/Component;translatable(Ljava/lang/String;[Ljava/lang/Object;)Lnet/minecraft/network/chat/MutableComponent;"))
    private MutableComponent irochiOnline$levelsInWon(String key, Object[] args, Operation<MutableComponent> original) {
        MutableComponent won = key.equals("container.enchant.level.many") && args.length > 0 && args[0] instanceof Integer levels
                ? LevelCost.enchantLine(Minecraft.getInstance().player, levels) : null;
        return won != null ? won : original.call(key, args);
    }
}
