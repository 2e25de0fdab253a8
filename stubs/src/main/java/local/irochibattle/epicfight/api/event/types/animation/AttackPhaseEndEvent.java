/* Stand-in for Epic Fight's attack-phase-end event: one phase of an entity's attack animation ended. */
package local.irochibattle.epicfight.api.event.types.animation;

import local.irochibattle.epicfight.api.animation.types.AttackAnimation;
import local.irochibattle.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class AttackPhaseEndEvent {
    private final LivingEntityPatch<?> entityPatch;
    private final AttackAnimation animation;
    private final int phase;

    public AttackPhaseEndEvent(LivingEntityPatch<?> entityPatch, AttackAnimation animation, int phase) {
        this.entityPatch = entityPatch;
        this.animation = animation;
        this.phase = phase;
    }

    public LivingEntityPatch<?> getEntityPatch() {
        return entityPatch;
    }

    public AttackAnimation getAnimation() {
        return animation;
    }

    public int getPhase() {
        return phase;
    }
}
