/* Stand-in for Pixelmon's PokeBallImpactEvent: a thrown ball hit something (cancellable). */
package com.pixelmonmod.pixelmon.api.events;

import java.util.Optional;

import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class PokeBallImpactEvent extends Event implements ICancellableEvent {
    private final Entity pokeBall;
    private final Entity entityHit;

    public PokeBallImpactEvent(Entity pokeBall, Entity entityHit) {
        this.pokeBall = pokeBall;
        this.entityHit = entityHit;
    }

    public Entity getPokeBall() {
        return pokeBall;
    }

    /** The entity hit, if the ball hit one rather than a block. */
    public Optional<Entity> getEntityHit() {
        return Optional.ofNullable(entityHit);
    }
}
