package local.irochionline.mixin;

import local.irochionline.hud.LevelCost;

import net.minecraft.client.gui.screens.inventory.EnchantmentScreen;
import net.minecraft.client.player.LocalPlayer;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * While LevelCost is on for the player, the enchanting screen reads the player's
 * level as Integer.MAX_VALUE, so no row is drawn as unaffordable because of levels.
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
}
