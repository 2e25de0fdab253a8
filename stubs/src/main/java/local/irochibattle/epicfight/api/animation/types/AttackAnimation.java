/* Stand-in for Epic Fight's AttackAnimation: an animation whose phases hit what they touch. */
package local.irochibattle.epicfight.api.animation.types;

import local.irochibattle.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;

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
     * the patch records the target as the one it last attacked, and the target is hurt by the patch's entity with its
     * attack damage. Unknown animations and phases are ignored.
     */
    public static void struck(LivingEntityPatch<?> patch, int animation, int phase, Entity target) {
        if (byId(animation) instanceof AttackAnimation attack && phase >= 0 && phase < attack.phases) {
            patch.setLastAttackEntity(target);
            LivingEntity attacker = patch.getOriginal();
            target.hurt(new DamageSource(attacker), (float) attacker.getAttributeValue(Attributes.ATTACK_DAMAGE));
        }
    }
}
