/* Stand-in for NeoForge's LivingIncomingDamageEvent: damage about to reach a living entity, before armour; cancelling stops it. */
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.common.damagesource.IReductionFunction;

public class LivingIncomingDamageEvent extends LivingEvent implements ICancellableEvent {
    private final DamageContainer container;

    public LivingIncomingDamageEvent(LivingEntity entity, DamageContainer container) {
        super(entity);
        this.container = container;
    }

    public DamageContainer getContainer() {
        return container;
    }

    public DamageSource getSource() {
        return container.getSource();
    }

    /**
     * There is no getOriginalAmount here, unlike NeoForge; the amount before listeners changed it
     * is read from the container's getOriginalDamage.
     */
    public float getAmount() {
        return container.getNewDamage();
    }

    public void setAmount(float amount) {
        container.setNewDamage(amount);
    }

    public void addReductionModifier(DamageContainer.Reduction type, IReductionFunction function) {
        container.addModifier(type, function);
    }
}
