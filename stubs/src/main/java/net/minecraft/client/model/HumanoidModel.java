/* Stand-in for Minecraft's HumanoidModel: a head, a body and two arms, posed by how each hand holds its item. */
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    public final ModelPart head = new ModelPart(0, 0, 0);
    public final ModelPart body = new ModelPart(0, 0, 0);
    public final ModelPart rightArm;
    public final ModelPart leftArm;
    /** How far into the swimming pose, 0 to 1. */
    public float swimAmount;

    public HumanoidModel(ModelPart rightArm, ModelPart leftArm) {
        this.rightArm = rightArm;
        this.leftArm = leftArm;
    }

    /** How an arm holds what is in its hand; mods add poses through NeoForge's enum extension. */
    public enum ArmPose {
        EMPTY, ITEM;

        private final boolean twoHanded;
        private final net.neoforged.neoforge.client.IArmPoseTransformer transformer;

        ArmPose() {
            this(false, null);
        }

        /** A pose a mod adds (NeoForge's enum extension): whether it takes both hands, and how it moves the arm. */
        ArmPose(boolean twoHanded, net.neoforged.neoforge.client.IArmPoseTransformer transformer) {
            this.twoHanded = twoHanded;
            this.transformer = transformer;
        }
    }
}
