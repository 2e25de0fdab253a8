/*
 * Lets Stamina and Tower rewrite a player's food arguments before vanilla uses them.
 */
package local.irochibattle.mixin;

import local.irochibattle.field.Stamina;
import local.irochibattle.field.Tower;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** 탑 안에서는 허기 소모를 스태미나로 돌리고, 먹은 음식은 식욕 배율만큼 채운다. */
@Mixin(Player.class)
public abstract class TowerFoodMixin {

    /**
     * The exhaustion argument is replaced before the method body runs, so vanilla applies whatever
     * Stamina.exert returns.
     */
    @ModifyVariable(method = "causeFoodExhaustion", at = @At("HEAD"), argsOnly = true)
    private float irochiBattle$exert(float exhaustion) {
        return Stamina.exert((Player)(Object)this, exhaustion);
    }

    /**
     * The FoodProperties argument is swapped for Tower.fed's result before eat reads it.
     */
    @ModifyVariable(method = "eat", at = @At("HEAD"), argsOnly = true)
    private FoodProperties irochiBattle$fed(FoodProperties food) {
        return Tower.fed((Player)(Object)this, food);
    }
}
