/* Stand-in for Pixelmon's BattleStartedEvent: a battle is about to start (Pre, cancellable) or has started (Post). */
package com.pixelmonmod.pixelmon.api.events.battles;

import com.pixelmonmod.pixelmon.battles.controller.BattleController;
import com.pixelmonmod.pixelmon.battles.controller.participants.BattleParticipant;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class BattleStartedEvent extends Event {
    private final BattleController battleController;
    private final BattleParticipant[] teamOne;
    private final BattleParticipant[] teamTwo;

    protected BattleStartedEvent(BattleController battleController, BattleParticipant[] teamOne, BattleParticipant[] teamTwo) {
        this.battleController = battleController;
        this.teamOne = teamOne;
        this.teamTwo = teamTwo;
    }

    public BattleController getBattleController() {
        return battleController;
    }

    public BattleParticipant[] getTeamOne() {
        return teamOne;
    }

    public BattleParticipant[] getTeamTwo() {
        return teamTwo;
    }

    public static class Pre extends BattleStartedEvent implements ICancellableEvent {
        public Pre(BattleController battleController, BattleParticipant[] teamOne, BattleParticipant[] teamTwo) {
            super(battleController, teamOne, teamTwo);
        }
    }

    public static class Post extends BattleStartedEvent {
        public Post(BattleController battleController, BattleParticipant[] teamOne, BattleParticipant[] teamTwo) {
            super(battleController, teamOne, teamTwo);
        }
    }
}
