/* Stand-in for Epic Fight's AttackAnimation: an animation whose phases hit what they touch. */
package local.irochibattle.epicfight.api.animation.types;

import local.irochibattle.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

import net.minecraft.world.entity.Entity;

public class AttackAnimation extends StaticAnimation {
    private final int phases;

    public AttackAnimation(String registryName, int phases) {
        super(registryName);
        this.phases = phases;
    }

    public int getPhases() {
        return phases;
    }

    /**
     * A client reported that phase {@code phase} of attack animation {@code animation} of the patch touched the target:
     * the patch records the target as the one it last attacked. Unknown animations and phases are ignored.
     */
    public static void struck(LivingEntityPatch<?> patch, int animation, int phase, Entity target) {
        if (byId(animation) instanceof AttackAnimation attack && phase >= 0 && phase < attack.phases) {
            patch.setLastAttackEntity(target);
        }
    }
}
