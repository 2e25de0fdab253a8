/* Stand-in for Pixelmon's ClientBattleAnimationSession: the battle animation steps a client is playing, ticked each client tick. */
package com.pixelmonmod.pixelmon.client.battles.animation;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import com.pixelmonmod.pixelmon.api.battles.animation.action.BattleAnimationAction;
import com.pixelmonmod.pixelmon.api.battles.animation.client.ClientBackedBattleAnimationAction;
import com.pixelmonmod.pixelmon.api.battles.animation.client.ClientBattleAnimationContext;
import com.pixelmonmod.pixelmon.api.battles.animation.client.ClientBattleAnimationPlayback;
import com.pixelmonmod.pixelmon.client.gui.battles.PixelmonClientData;

public class ClientBattleAnimationSession {
    /** The steps started by the server's packets. */
    public static final class Actions {
        private final List<ClientBattleAnimationPlayback> playing = new ArrayList<>();

        /**
         * In this stub id, group and channel are ignored, and an action that is not client-backed
         * is never played.
         */
        public void start(UUID id, Optional<UUID> group, String channel, BattleAnimationAction action,
                Optional<UUID> user, Optional<UUID> target, Optional<PixelmonClientData> userData,
                Optional<PixelmonClientData> targetData) {
            if (action instanceof ClientBackedBattleAnimationAction backed) {
                playing.add(backed.play(new ClientBattleAnimationContext(user, target, userData, targetData)));
            }
        }
    }

    private final Actions actions = new Actions();

    public Actions actions() {
        return actions;
    }

    public void tickActions() {
        for (ClientBattleAnimationPlayback playback : new ArrayList<>(actions.playing)) {
            playback.tick();
            if (playback.isFinished()) actions.playing.remove(playback);
        }
    }

    public boolean hasActiveBattleAnimations() {
        return !actions.playing.isEmpty();
    }

    public void clear() {
        for (ClientBattleAnimationPlayback playback : actions.playing) playback.stop();
        actions.playing.clear();
    }
}
