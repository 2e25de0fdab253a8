/*
 * Stand-in for NeoForge's IArmPoseTransformer: poses a model's arm for an added arm pose. The model is an Object until
 * the Minecraft stand-ins have HumanoidModel (see the helper report).
 */
package net.neoforged.neoforge.client;

import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

@FunctionalInterface
public interface IArmPoseTransformer {
    void applyTransform(Object model, LivingEntity entity, HumanoidArm arm);
}
