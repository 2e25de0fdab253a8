/* Stand-in for Pixelmon's BattleAnimationInstance: a step playing on the server, with its id and the ticks it has run. */
package com.pixelmonmod.pixelmon.api.battles.animation.runtime;

import java.util.UUID;

import com.pixelmonmod.pixelmon.api.battles.animation.BattleAnimationContext;
import com.pixelmonmod.pixelmon.api.battles.animation.action.BattleAnimationAction;
import com.pixelmonmod.pixelmon.battles.controller.BattleController;
import com.pixelmonmod.pixelmon.battles.controller.participants.PixelmonWrapper;

public class BattleAnimationInstance implements ActiveBattleAnimation {
    private final UUID animationId = UUID.randomUUID();
    private final BattleAnimationAction action;
    private final BattleAnimationContext context;
    private int ticks;

    public BattleAnimationInstance(BattleAnimationAction action, BattleAnimationContext context) {
        this.action = action;
        this.context = context;
    }

    public UUID animationId() {
        return animationId;
    }

    public BattleAnimationAction action() {
        return action;
    }

    public BattleController controller() {
        return context.controller();
    }

    public PixelmonWrapper user() {
        return context.user();
    }

    public PixelmonWrapper target() {
        return context.target();
    }

    public int ticks() {
        return ticks;
    }

    @Override
    public void tick() {
        ticks++;
    }

    @Override
    public boolean isFinished() {
        return action.isFinished(this);
    }
}
