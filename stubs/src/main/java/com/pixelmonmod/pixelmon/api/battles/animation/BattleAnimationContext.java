/* Stand-in for Pixelmon's BattleAnimationContext: the battle, move, user and target a battle animation plays for. */
package com.pixelmonmod.pixelmon.api.battles.animation;

import com.pixelmonmod.pixelmon.battles.attacks.Attack;
import com.pixelmonmod.pixelmon.battles.controller.BattleController;
import com.pixelmonmod.pixelmon.battles.controller.participants.PixelmonWrapper;

public class BattleAnimationContext {
    private final BattleController controller;
    private final BattleController rootController;
    private final Attack attack;
    private final PixelmonWrapper user;
    private final PixelmonWrapper target;

    public BattleAnimationContext(BattleController controller, BattleController rootController, Attack attack,
            PixelmonWrapper user, PixelmonWrapper target) {
        this.controller = controller;
        this.rootController = rootController;
        this.attack = attack;
        this.user = user;
        this.target = target;
    }

    public BattleController controller() {
        return controller;
    }

    public BattleController rootController() {
        return rootController;
    }

    public Attack attack() {
        return attack;
    }

    public PixelmonWrapper user() {
        return user;
    }

    public PixelmonWrapper target() {
        return target;
    }
}
