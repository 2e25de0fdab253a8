/* Stand-in for Pixelmon's ClientBattleAnimationPlayback: what a step does on the client each tick until it is finished. */
package com.pixelmonmod.pixelmon.api.battles.animation.client;

public interface ClientBattleAnimationPlayback {
    ClientBattleAnimationPlayback NONE = new ClientBattleAnimationPlayback() {
        @Override
        public void tick() {
        }

        @Override
        public void stop() {
        }

        @Override
        public boolean isFinished() {
            return true;
        }
    };

    void tick();

    void stop();

    boolean isFinished();
}
