/*
 * Gives each living entity a buried flag, set through the Buried interface.
 */
package local.irochibattle.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import local.irochibattle.field.Buried;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

/** 땅속에 숨은 생물은 보이지 않고, 시선이나 화살에 잡히지 않는다. 다시 나오면 원래대로 돌아온다. */
@Mixin(LivingEntity.class)
public abstract class BuriedMixin implements Buried {

    /**
     * Starts false, so an entity is pickable as vanilla decides until bury(true) is called.
     */
    @Unique
    private boolean irochiBattle$buried;

    @Override
    public void irochibattle$bury(boolean buried) {
        irochiBattle$buried = buried;
        ((LivingEntity)(Object)this).setInvisible(buried);
    }

    /**
     * The vanilla result is ANDed, so burying can only remove pickability and never grants it.
     */
    @ModifyReturnValue(method = "isPickable", at = @At("RETURN"))
    private boolean irochiBattle$unpickable(boolean pickable) {
        return pickable && !irochiBattle$buried;
    }
}
