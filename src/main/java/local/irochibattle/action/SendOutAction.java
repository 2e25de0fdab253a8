/*
 * A send-out animation step with a data-driven duration, whose visuals come from
 * MoveEffects.sendOut. isFinished ends the step purely on elapsed ticks against durationTicks,
 * with no lookup or resolution.
 */
package local.irochibattle.action;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.pixelmonmod.pixelmon.api.battles.animation.action.BattleAnimationAction;
import com.pixelmonmod.pixelmon.api.battles.animation.action.BattleAnimationActionType;
import com.pixelmonmod.pixelmon.api.battles.animation.client.ClientBackedBattleAnimationAction;
import com.pixelmonmod.pixelmon.api.battles.animation.client.ClientBattleAnimationContext;
import com.pixelmonmod.pixelmon.api.battles.animation.client.ClientBattleAnimationPlayback;
import com.pixelmonmod.pixelmon.api.battles.animation.runtime.BattleAnimationInstance;

import local.irochibattle.IrochiBattle;
import local.irochibattle.client.MoveEffects;

public record SendOutAction(int durationTicks) implements ClientBackedBattleAnimationAction {
    /**
     * Only duration_ticks is read, and when it is absent it becomes 14.
     */
    public static final MapCodec<SendOutAction> CODEC = RecordCodecBuilder.mapCodec(instance -> instance
            .group(Codec.INT.optionalFieldOf("duration_ticks", 14).forGetter(SendOutAction::durationTicks))
            .apply(instance, SendOutAction::new));

    @Override
    public MapCodec<? extends BattleAnimationAction> codec() { return CODEC; }

    @Override
    public BattleAnimationActionType<? extends BattleAnimationAction> type() {
        return IrochiBattle.SEND_OUT.get();
    }

    @Override
    public ClientBattleAnimationPlayback play(ClientBattleAnimationContext context) {
        return MoveEffects.sendOut(this, context);
    }

    @Override
    public boolean isFinished(BattleAnimationInstance instance) {
        // A duration of zero finishes as soon as the tick count reaches zero.
        return instance.ticks() >= durationTicks;
    }
}
