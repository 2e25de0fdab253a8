/*
 * Stand-in for NeoForge's ExplosionEvent: an explosion in a level; cancelling Start stops it. The explosion is held as
 * an Object until the Minecraft stand-ins have an Explosion class.
 */
package net.neoforged.neoforge.event.level;

import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class ExplosionEvent extends Event {
    private final Level level;
    private final Object explosion;

    protected ExplosionEvent(Level level, Object explosion) {
        this.level = level;
        this.explosion = explosion;
    }

    public Level getLevel() {
        return level;
    }

    public Object getExplosion() {
        return explosion;
    }

    /** Before the explosion does anything. */
    public static class Start extends ExplosionEvent implements ICancellableEvent {
        public Start(Level level, Object explosion) {
            super(level, explosion);
        }
    }
}
