package local.irochibattle.client;

import com.mojang.blaze3d.vertex.PoseStack;

import local.irochibattle.epicfight.api.animation.Joint;
import local.irochibattle.epicfight.api.client.event.EpicFightClientEventHooks;
import local.irochibattle.epicfight.api.utils.math.OpenMatrix4f;
import local.irochibattle.epicfight.client.renderer.patched.entity.PatchedLivingEntityRenderer;
import local.irochibattle.epicfight.client.renderer.patched.layer.PatchedLayer;
import local.irochibattle.epicfight.client.world.capabilites.entitypatch.player.AbstractClientPlayerPatch;
import local.irochibattle.epicfight.model.armature.HumanoidArmature;
import local.irochionline.appearance.client.ArmorVisibility;
import local.irochionline.appearance.client.CosmeticModels;
import local.irochionline.appearance.client.Wearables;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.fml.ModList;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Draws the {@code irochionline} wearables on Epic Fight's patched player model, placed from its joints. Does nothing
 * unless {@code irochionline} is installed.
 */
public final class JointWearables
        extends PatchedLayer<AbstractClientPlayer, AbstractClientPlayerPatch<AbstractClientPlayer>, PlayerModel<AbstractClientPlayer>, Wearables> {
    private static final boolean ONLINE = ModList.get().isLoaded("irochionline");
    /** Height of the neck joint above the root joint, in blocks. */
    private static final float NECK = 0.75F;

    /** Adds this layer to the patched player renderer; does nothing without {@code irochionline}. */
    public static void register() {
        if (!ONLINE) return;
        EpicFightClientEventHooks.Registry.MODIFY_PATCHED_ENTITY.registerEvent(entity -> {
            if (entity.get(EntityType.PLAYER) instanceof PatchedLivingEntityRenderer renderer) {
                renderer.addPatchedLayerAlways(Wearables.class, new JointWearables());
            }
        });
    }

    /** Whether the armour in {@code slot} is drawn; always true without {@code irochionline} or for non-players. */
    public static boolean armorDrawn(LivingEntity entity, EquipmentSlot slot) {
        return !ONLINE || !(entity instanceof AbstractClientPlayer player) || ArmorVisibility.drawn(player, slot);
    }

    /** Whether the player's wearables hide their cape. */
    public static boolean capeHidden(AbstractClientPlayer player) {
        return ONLINE && Wearables.hidesCape(player);
    }

    @Override
    protected void renderLayer(AbstractClientPlayerPatch<AbstractClientPlayer> patch, AbstractClientPlayer player,
            Wearables wearables, PoseStack stack, MultiBufferSource source, int light,
            OpenMatrix4f[] poses, float pt, float yRot, float xRot, float rt) {
        // joints are only known for a humanoid armature
        if (wearables == null || !(patch.getArmature() instanceof HumanoidArmature armature)) return;
        wearables.draw(stack, source, light, player, player.walkAnimation.position(), player.walkAnimation.speed(),
                rt, pt, new Joints(armature, poses));
    }

    /** This frame's joint poses, used to place the cosmetics. */
    private record Joints(HumanoidArmature armature, OpenMatrix4f[] poses) implements Wearables.Bones {
        /**
         * Moves the stack onto the anchor's joint. For the hand, returns the tilt in degrees of the placed piece's up
         * axis relative to the current neck frame; otherwise zero.
         */
        @Override
        public float place(CosmeticModels.Anchor anchor, HumanoidArm side, PoseStack stack) {
            boolean worn = anchor == CosmeticModels.Anchor.HAND;
            boolean left = side == HumanoidArm.LEFT;
            Joint bone = switch (anchor) {
                case HEAD -> armature.head;
                case BODY -> armature.chest;
                case HAND -> left ? armature.handL : armature.handR;
            };
            // hand pieces sit a few pixels off the joint
            float offsetX = worn ? (left ? 5 : -5) : 0;
            float offsetY = worn ? 2 : 0;
            Matrix4f placement = matrix(poses[bone.getId()]).mul(matrix(bone.getToOrigin()))
                    .mul(restNeck()).translate(offsetX / 16, offsetY / 16, 0);
            stack.mulPose(placement);
            if (!worn) return 0;
            // up axis of the placed piece, seen from the current neck frame
            Vector3f axis = nowNeck().invert().mul(placement).transformDirection(new Vector3f(0, 1, 0));
            return (float) Math.toDegrees(Math.atan2(axis.z, axis.y));
        }

        /** The neck frame at rest, with the model's X and Y axes flipped. */
        private Matrix4f restNeck() {
            return matrix(armature.rootJoint.getToOrigin()).invert()
                    .translate(0, NECK, 0).scale(-1, -1, 1);
        }

        /** The neck frame in this frame's pose, with the model's X and Y axes flipped. */
        private Matrix4f nowNeck() {
            return matrix(poses[armature.rootJoint.getId()])
                    .translate(0, NECK, 0).scale(-1, -1, 1);
        }
    }

    private static Matrix4f matrix(OpenMatrix4f matrix) {
        return OpenMatrix4f.exportToMojangMatrix(matrix, new Matrix4f());
    }
}
