/* Stand-in for Minecraft's HumanoidModel: a head, a body and two arms, posed by how each hand holds its item. */
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    public final ModelPart head = new ModelPart(0, 0, 0);
    public final ModelPart body = new ModelPart(0, 0, 0);
    public final ModelPart rightArm;
    public final ModelPart leftArm;
    /** How far into the swimming pose, 0 to 1. */
    public float swimAmount;
    /** How each arm holds what is in its hand; the renderer sets them before it sets the model up. */
    public ArmPose rightArmPose = ArmPose.EMPTY;
    public ArmPose leftArmPose = ArmPose.EMPTY;

    public HumanoidModel(ModelPart rightArm, ModelPart leftArm) {
        this.rightArm = rightArm;
        this.leftArm = leftArm;
    }

    /**
     * Poses the model for a frame: the head turns by the look (degrees), the arms hang still (the stand-in swings no
     * limbs), then each arm is posed by its arm pose.
     */
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        head.yRot = netHeadYaw * Mth.DEG_TO_RAD;
        head.xRot = headPitch * Mth.DEG_TO_RAD;
        rightArm.xRot = rightArm.yRot = rightArm.zRot = 0;
        leftArm.xRot = leftArm.yRot = leftArm.zRot = 0;
        poseArm(entity, HumanoidArm.RIGHT, rightArmPose);
        poseArm(entity, HumanoidArm.LEFT, leftArmPose);
    }

    /** An empty hand's arm hangs, a held item's is lowered a little forward, and a pose a mod added moves it its own way. */
    private void poseArm(T entity, HumanoidArm side, ArmPose pose) {
        ModelPart arm = side == HumanoidArm.RIGHT ? rightArm : leftArm;
        switch (pose) {
            case EMPTY -> arm.yRot = 0;
            case ITEM -> {
                arm.xRot = arm.xRot * 0.5F - Mth.PI / 10;
                arm.yRot = 0;
            }
            default -> pose.applyTransform(this, entity, side);
        }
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

        /** Moves the arm by the pose's transformer; the game's own poses have none. */
        public void applyTransform(HumanoidModel<?> model, LivingEntity entity, HumanoidArm arm) {
            if (transformer != null) {
                transformer.applyTransform(model, entity, arm);
            }
        }
    }
}
