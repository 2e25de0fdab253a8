/* Stand-in for Pixelmon's ActiveBattleAnimation: a battle animation (or step) that is playing, ticked until finished. */
package com.pixelmonmod.pixelmon.api.battles.animation.runtime;

public interface ActiveBattleAnimation {
    void tick();

    boolean isFinished();
}
