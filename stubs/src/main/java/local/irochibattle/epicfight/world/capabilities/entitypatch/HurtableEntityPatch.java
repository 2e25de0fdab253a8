/* Stand-in for Epic Fight's HurtableEntityPatch: the Epic Fight state of an entity that can be hit and stunned. */
package local.irochibattle.epicfight.world.capabilities.entitypatch;

import net.minecraft.world.entity.LivingEntity;

public class HurtableEntityPatch<T extends LivingEntity> {
    protected final T original;
    private boolean stunned;

    public HurtableEntityPatch(T original) {
        this.original = original;
    }

    public T getOriginal() {
        return original;
    }

    public boolean isStunned() {
        return stunned;
    }

    public void setStunned(boolean stunned) {
        this.stunned = stunned;
    }
}
