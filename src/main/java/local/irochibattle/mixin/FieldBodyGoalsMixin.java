/*
 * Stops Pixelmon's AIHelper.populateTasks for field bodies. The given goal selector is emptied and
 * the method returns before adding anything, leaving the body with no goals. Every other entity
 * gets the normal goal setup.
 */
package local.irochibattle.mixin;

import com.pixelmonmod.pixelmon.api.util.helpers.AIHelper;
import com.pixelmonmod.pixelmon.entities.pixelmon.AbstractInteractionsEntity;

import local.irochibattle.field.Field;

import net.minecraft.world.entity.ai.goal.GoalSelector;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** 필드 본체에는 AI 목표를 모두 지우고 기본 목표를 넣지 않는다. */
@Mixin(value = AIHelper.class, remap = false)
public abstract class FieldBodyGoalsMixin {

    @Inject(method = "populateTasks", at = @At("HEAD"), cancellable = true)
    private void irochiBattle$fieldBody(AbstractInteractionsEntity entity, GoalSelector goalSelector, CallbackInfo ci) {
        if (!Field.body(entity)) return;
        // The predicate matches every goal, so goals registered before this call are dropped as
        // well.
        goalSelector.removeAllGoals(goal -> true);
        // Cancelling at HEAD skips the whole original method, so no default goals are added
        // afterwards.
        ci.cancel();
    }
}
