/* Stand-in for NeoForge's CriticalHitEvent: whether a player's melee attack is a critical hit; listeners may change it. */
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class CriticalHitEvent extends PlayerEvent {
    private final Entity target;
    private boolean criticalHit;

    public CriticalHitEvent(Player player, Entity target, boolean criticalHit) {
        super(player);
        this.target = target;
        this.criticalHit = criticalHit;
    }

    public Entity getTarget() {
        return target;
    }

    public boolean isCriticalHit() {
        return criticalHit;
    }

    public void setCriticalHit(boolean criticalHit) {
        this.criticalHit = criticalHit;
    }
}
