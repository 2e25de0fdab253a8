/* Stand-in for Epic Fight's LivingEntityPatch: a living entity's Epic Fight state: its armature, animation and last target. */
package local.irochibattle.epicfight.world.capabilities.entitypatch;

import local.irochibattle.epicfight.api.animation.types.StaticAnimation;
import local.irochibattle.epicfight.model.armature.Armature;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class LivingEntityPatch<T extends LivingEntity> extends HurtableEntityPatch<T> {
    private Armature armature;
    private Entity lastAttackEntity;
    private StaticAnimation playing;

    public LivingEntityPatch(T original) {
        super(original);
    }

    public Armature getArmature() {
        return armature;
    }

    public void setArmature(Armature armature) {
        this.armature = armature;
    }

    public Entity getLastAttackEntity() {
        return lastAttackEntity;
    }

    public void setLastAttackEntity(Entity entity) {
        this.lastAttackEntity = entity;
    }

    /** The animation last played, or null. */
    public StaticAnimation getPlaying() {
        return playing;
    }

    public void playAnimation(StaticAnimation animation) {
        this.playing = animation;
    }
}
