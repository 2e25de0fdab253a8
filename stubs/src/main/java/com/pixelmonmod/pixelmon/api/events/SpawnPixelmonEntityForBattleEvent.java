/* Stand-in for Pixelmon's SpawnPixelmonEntityForBattleEvent: a Pokémon entity was spawned to fight in a battle (Post). */
package com.pixelmonmod.pixelmon.api.events;

import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import net.neoforged.bus.api.Event;

public class SpawnPixelmonEntityForBattleEvent extends Event {
    private final PixelmonEntity entity;

    protected SpawnPixelmonEntityForBattleEvent(PixelmonEntity entity) {
        this.entity = entity;
    }

    public PixelmonEntity getEntity() {
        return entity;
    }

    public static class Post extends SpawnPixelmonEntityForBattleEvent {
        public Post(PixelmonEntity entity) {
            super(entity);
        }
    }
}
