/* Stand-in for NeoForge's LivingKnockBackEvent: a living entity is knocked back; listeners may change the strength or cancel. */
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

public class LivingKnockBackEvent extends LivingEvent implements ICancellableEvent {
    private float strength;
    /**
     * Ratios are fixed in this stub; NeoForge lets listeners change them and keeps originals.
     */
    private final double ratioX;
    private final double ratioZ;

    public LivingKnockBackEvent(LivingEntity entity, float strength, double ratioX, double ratioZ) {
        super(entity);
        this.strength = strength;
        this.ratioX = ratioX;
        this.ratioZ = ratioZ;
    }

    public float getStrength() {
        return strength;
    }

    public void setStrength(float strength) {
        this.strength = strength;
    }

    public double getRatioX() {
        return ratioX;
    }

    public double getRatioZ() {
        return ratioZ;
    }
}
