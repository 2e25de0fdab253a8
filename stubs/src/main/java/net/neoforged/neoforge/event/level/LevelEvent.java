/* Stand-in for NeoForge's LevelEvent: a level was loaded. */
package net.neoforged.neoforge.event.level;

import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;

/**
 * Holds a Level, where NeoForge's holds a LevelAccessor.
 */
public abstract class LevelEvent extends Event {
    private final Level level;

    protected LevelEvent(Level level) {
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    public static class Load extends LevelEvent {
        public Load(Level level) {
            super(level);
        }
    }
}
