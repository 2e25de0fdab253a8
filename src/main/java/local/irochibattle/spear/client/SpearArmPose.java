/*
 * Defines an extended HumanoidModel.ArmPose constant through NeoForge's enum extension proxy,
 * whose arm transformer hands posing to SpearClient.poseArm.
 */
package local.irochibattle.spear.client;

import net.minecraft.client.model.HumanoidModel;
import net.neoforged.fml.common.asm.enumextension.EnumProxy;
import net.neoforged.neoforge.client.IArmPoseTransformer;

public final class SpearArmPose {
    public static final EnumProxy<HumanoidModel.ArmPose> PROXY = new EnumProxy<>(
            HumanoidModel.ArmPose.class,
            false,
            (IArmPoseTransformer) SpearClient::poseArm
    );

    private SpearArmPose() {
    }
}
