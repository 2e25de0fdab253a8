/*
 * Drives how spear items look on the client while they are being used. Registration attaches one
 * shared item-extension object to each spear item. That object picks the custom arm pose for the
 * using hand and replaces the first-person hand transform. The third-person arm, the third-person
 * held item and the first-person item all take their motion from UseParams. UseParams is built
 * from the spear's Kinetic timings and the ticks of use, plus a hit-feedback offset from the ticks
 * since the last hit.
 */
package local.irochibattle.spear.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import local.irochibattle.spear.Kinetic;
import local.irochibattle.spear.SpearItem;
import local.irochibattle.spear.Spears;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Holder;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

public final class SpearClient {
    /**
     * swapScale returns this for spear stacks; every other item gets 1.0.
     */
    private static final float SWAP_SCALE = 1.95f;
    private static final IClientItemExtensions EXTENSIONS = new IClientItemExtensions() {
        @Override
        public HumanoidModel.ArmPose getArmPose(LivingEntity entity, InteractionHand hand, ItemStack stack) {
            // The custom pose applies only while this exact hand is using the item with ticks
            // remaining; null lets the normal pose apply.
            return entity.getUsedItemHand() == hand && entity.getUseItemRemainingTicks() > 0
                    ? SpearArmPose.PROXY.getValue()
                    : null;
        }

        @Override
        public boolean applyForgeHandTransform(
                PoseStack poseStack,
                LocalPlayer player,
                HumanoidArm arm,
                ItemStack itemStack,
                float partialTick,
                float equipProcess,
                float swingProcess
        ) {
            // Equip and swing progress are ignored; false from firstPerson leaves the default hand
            // transform in place.
            return firstPerson(poseStack, player, arm, itemStack, partialTick);
        }
    };

    private SpearClient() {
    }

    public static void register(IEventBus bus) {
        bus.addListener(SpearClient::extensions);
    }

    private static void extensions(RegisterClientExtensionsEvent event) {
        // Every entry of Spears.ITEMS is resolved to its Item when the event fires, so all of them
        // must be registered by then.
        event.registerItem(
                EXTENSIONS,
                Spears.ITEMS.getEntries().stream().map(Holder::value).toArray(Item[]::new)
        );
    }

    public static float swapScale(ItemStack stack) {
        return stack.getItem() instanceof SpearItem ? SWAP_SCALE : 1.0f;
    }

    static void poseArm(HumanoidModel<?> model, LivingEntity entity, HumanoidArm arm) {
        // The arm follows the head: pitch starts 0.8 rad short of straight forward (−π/2), and yaw
        // is offset 0.1 rad, mirrored by side.
        ModelPart part = arm == HumanoidArm.RIGHT ? model.rightArm : model.leftArm;
        float side = arm == HumanoidArm.RIGHT ? 1.0f : -1.0f;
        part.yRot = -0.1f * side + model.head.yRot;
        part.xRot = -1.5707964f + model.head.xRot + 0.8f;
        // While gliding or swimming, pitch decreases by a further 55 degrees (0.9599311 rad).
        if (entity.isFallFlying() || model.swimAmount > 0.0f) {
            part.xRot -= 0.9599311f;
        }

        // Clamping is done in degrees: yaw to ±60 and pitch to −120..30. For example, a right arm
        // with head yaw 1.5 rad gives 1.4 rad ≈ 80.2°, which clamps to 60°.
        part.yRot = Mth.DEG_TO_RAD * Math.clamp(Mth.RAD_TO_DEG * part.yRot, -60.0f, 60.0f);
        part.xRot = Mth.DEG_TO_RAD * Math.clamp(Mth.RAD_TO_DEG * part.xRot, -120.0f, 30.0f);
        Kinetic kinetic = kinetic(entity.getUseItem());
        // usingTicks is 0 when this arm is not the one using the item, which leaves only the base
        // pose.
        float usingTicks = usingTicks(entity, arm, partialTick());
        if (kinetic == null || usingTicks <= 0.0f) {
            return;
        }

        UseParams params = UseParams.of(kinetic, usingTicks);
        // Yaw and roll sway follow the two sine terms, mirrored by side; pitch adds up the raise
        // stages, the lower and raise-back phases and a small slow sway.
        part.yRot += -side * params.swayScaleFast * Mth.DEG_TO_RAD * params.swayIntensity * 1.0f;
        part.zRot += -side * params.swayScaleSlow * Mth.DEG_TO_RAD * params.swayIntensity * 0.5f;
        part.xRot += Mth.DEG_TO_RAD * (-40.0f * params.raiseProgressStart + 30.0f * params.raiseProgressMiddle + -20.0f * params.raiseProgressEnd + 20.0f * params.lowerProgress + 10.0f * params.raiseBackProgress + 0.6f * params.swayScaleSlow * params.swayIntensity);
    }

    public static void thirdPersonItem(
            LivingEntity entity,
            ItemStack itemStack,
            HumanoidArm arm,
            PoseStack poseStack
    ) {
        Kinetic kinetic = kinetic(itemStack);
        if (kinetic == null) {
            return;
        }

        float partialTick = partialTick();
        float usingTicks = usingTicks(entity, arm, partialTick);
        // Zero means this arm is not using the item, so the stack keeps its untouched transform.
        if (usingTicks == 0.0f) {
            return;
        }

        // The attack swing adds a quick early flick (5–20% of the swing, quadratic) and a late
        // expo sweep (40–100%).
        float attackAnim = entity.getAttackAnim(partialTick);
        float inQuad = Ease.inQuad(progress(attackAnim, 0.05f, 0.2f));
        float inOutExpo = Ease.inOutExpo(progress(attackAnim, 0.4f, 1.0f));
        UseParams params = UseParams.of(kinetic, usingTicks);
        int sign = arm == HumanoidArm.RIGHT ? 1 : -1;
        // retract is 0 at raiseProgress 0 and 1 at full raise; outBack overshoots, so it dips
        // below 0 early on.
        float retract = 1.0f - Ease.outBack(1.0f - params.raiseProgress);
        float hitFeedback = hitFeedback(Kinetic.ticksSinceHit(entity, partialTick));
        // The z offset scales forwardMovement by retract minus raiseBackProgress, and hit feedback
        // shifts the item down and along z.
        poseStack.translate(0.0, -hitFeedback * 0.4, -kinetic.forwardMovement() * (retract - params.raiseBackProgress) + hitFeedback);
        poseStack.rotateAround(Axis.XN.rotationDegrees(70 * (params.raiseProgress - params.raiseBackProgress) - 40 * (inQuad - inOutExpo)), 0, -0.03125f, 0.125f);
        poseStack.rotateAround(Axis.YP.rotationDegrees(sign * 90 * (params.raiseProgress - params.swayProgress + 3 * inOutExpo + inQuad)), 0, 0, 0.125f);
    }

    private static boolean firstPerson(
            PoseStack poseStack,
            LocalPlayer player,
            HumanoidArm arm,
            ItemStack itemStack,
            float partialTick
    ) {
        Kinetic kinetic = kinetic(itemStack);
        // The transform receives an arm, not a hand, so the hand is found by comparing the arm
        // with the player's main arm.
        InteractionHand hand = arm == player.getMainArm() ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
        if (kinetic == null || !player.isUsingItem() || player.getUseItemRemainingTicks() <= 0 || player.getUsedItemHand() != hand) {
            return false;
        }

        int side = arm == HumanoidArm.RIGHT ? 1 : -1;
        poseStack.translate(side * 0.56f, -0.52f, -0.72f);
        // Elapsed ticks come from the remaining count. For example, with duration 100, 90
        // remaining and partial tick 0.5, ticks = 100 − (90 − 0.5 + 1) = 9.5.
        UseParams params = UseParams.of(kinetic, itemStack.getUseDuration(player) - (player.getUseItemRemainingTicks() - partialTick + 1.0f));
        poseStack.translate(side * (params.raiseProgress * 0.15f + params.raiseProgressEnd * -0.05f + params.swayProgress * -0.1f + params.swayScaleSlow * 0.005f), params.raiseProgress * -0.075f + params.raiseProgressMiddle * 0.075f + params.swayScaleFast * 0.01f, params.raiseProgressStart * 0.05 + params.raiseProgressEnd * -0.05 + params.swayScaleSlow * 0.005f);
        poseStack.rotateAround(Axis.XP.rotationDegrees(-65 * Ease.inOutBack(params.raiseProgress) - 35 * params.lowerProgress + 100 * params.raiseBackProgress + -0.5f * params.swayScaleFast), 0, 0.1f, 0);
        // The −90° turn happens only within 0.5–0.55 of the raise, so it snaps round mid-raise;
        // swayProgress turns it back.
        poseStack.rotateAround(Axis.YN.rotationDegrees(side * (-90 * progress(params.raiseProgress, 0.5f, 0.55f) + 90 * params.swayProgress + 2 * params.swayScaleSlow)), side * 0.15f, 0, 0);
        poseStack.translate(0, -hitFeedback(Kinetic.ticksSinceHit(player, partialTick)), 0);
        return true;
    }

    private static Kinetic kinetic(ItemStack itemStack) {
        // A null result makes every caller skip spear animation.
        return itemStack.getItem() instanceof SpearItem spearItem ? spearItem.kinetic() : null;
    }

    private static float usingTicks(LivingEntity entity, HumanoidArm arm, float partialTick) {
        if (!entity.isUsingItem()) {
            return 0.0f;
        }

        InteractionHand hand = entity.getUsedItemHand();
        // The off hand maps to the arm opposite the main arm.
        HumanoidArm usedArm = hand == InteractionHand.MAIN_HAND ? entity.getMainArm() : entity.getMainArm().getOpposite();
        // Adding the partial tick makes the elapsed time smooth between game ticks.
        return usedArm == arm ? entity.getTicksUsingItem() + partialTick : 0.0f;
    }

    private static float partialTick() {
        return Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(true);
    }

    private static float progress(float value, float from, float to) {
        // Maps value onto 0..1 across from..to and clamps it; for example, 2 over 1..3 gives 0.5,
        // and 4 gives 1.
        return Mth.clamp(Mth.inverseLerp(value, from, to), 0.0f, 1.0f);
    }

    private static float hitFeedback(float ticks) {
        // Rises to 0.4 between 1 and 3 ticks after a hit, then eases back to 0 by tick 10. For
        // example, at ticks 2 the progress is 0.5, outQuart gives 0.9375, and the result is 0.375.
        return 0.4f * (Ease.outQuart(progress(ticks, 1.0f, 3.0f)) - Ease.inOutSine(progress(ticks, 3.0f, 10.0f)));
    }

    /**
     * Easing curves over t in 0..1; outBack, inOutBack and inOutElastic overshoot past their
     * endpoints.
     */
    private static final class Ease {
        static float inQuad(float t) {
            return t * t;
        }

        static float outQuart(float t) {
            float f = 1.0f - t;
            return 1.0f - f * f * f * f;
        }

        static float outCubic(float t) {
            return 1.0f - (1.0f - t) * (1.0f - t) * (1.0f - t);
        }

        static float inOutSine(float t) {
            return -(Mth.cos(3.1415927f * t) - 1.0f) / 2.0f;
        }

        static float outBack(float t) {
            float c1 = 1.70158f;
            float c3 = c1 + 1.0f;
            float f = t - 1.0f;
            return 1.0f + c3 * f * f * f + c1 * f * f;
        }

        static float inOutBack(float t) {
            float c1 = 1.70158f;
            float c2 = c1 * 1.525f;
            return t < 0.5f
                    ? 4.0f * t * t * ((c2 + 1.0f) * 2.0f * t - c2) / 2.0f
                    : ((2.0f * t - 2.0f) * (2.0f * t - 2.0f) * ((c2 + 1.0f) * (t * 2.0f - 2.0f) + c2) + 2.0f) / 2.0f;
        }

        static float inOutExpo(float t) {
            return t < 0.5f
                    ? t == 0.0f ? 0.0f : (float) (Math.pow(2.0, 20.0 * t - 10.0) / 2.0)
                    : t == 1.0f ? 1.0f : (float) ((2.0 - Math.pow(2.0, -20.0 * t + 10.0)) / 2.0);
        }

        static float inOutElastic(float t) {
            if (t == 0.0f) return 0.0f;
            if (t == 1.0f) return 1.0f;
            double c5 = Math.sin((20.0 * t - 11.125) * ((2.0f * Mth.PI) / 4.5f));
            return t < 0.5f
                    ? (float) (-(Math.pow(2.0, 20.0 * t - 10.0) * c5) / 2.0)
                    : (float) (Math.pow(2.0, -20.0 * t + 10.0) * c5 / 2.0 + 1.0);
        }

        static float outCirc(float t) {
            return (float) Math.sqrt((1.0f - (t - 1.0f) * (t - 1.0f)));
        }

        static float inCirc(float t) {
            return (float) -Math.sqrt((1.0f - t * t)) + 1.0f;
        }
    }

    /**
     * Phase values for one moment of use. The progress fields lie in 0..1, except lowerProgress,
     * which can overshoot. swayIntensity spans −2..2, and the two sway scales are sines times it.
     */
    private record UseParams(
            float raiseProgress,
            float raiseProgressStart,
            float raiseProgressMiddle,
            float raiseProgressEnd,
            float swayProgress,
            float lowerProgress,
            float raiseBackProgress,
            float swayIntensity,
            float swayScaleSlow,
            float swayScaleFast
    ) {
        static UseParams of(Kinetic kinetic, float ticks) {
            // Every phase end is measured from the raise end (delayTicks), and an absent condition
            // adds 0. For example, with delay 10 and dismount 100, sway spans ticks 90..110.
            int raiseEnd = kinetic.delayTicks();
            int swayEnd = kinetic.dismount().map(Kinetic.Condition::maxDurationTicks).orElse(0) + raiseEnd;
            int swayStart = swayEnd - 20;
            int lowerEnd = kinetic.knockback().map(Kinetic.Condition::maxDurationTicks).orElse(0) + raiseEnd;
            // The lowering window is 40 ticks long, while sway lasts 20 ticks and raise-back lasts
            // 5.
            int lowerStart = lowerEnd - 20 * 2;
            int raiseBackEnd = kinetic.damage().map(Kinetic.Condition::maxDurationTicks).orElse(0) + raiseEnd;
            int raiseBackStart = raiseBackEnd - 5;
            float raiseProgress = progress(ticks, 0, raiseEnd);
            float raiseProgressStart = progress(raiseProgress, 0.0f, 0.5f);
            float raiseProgressMiddle = progress(raiseProgress, 0.5f, 0.8f);
            float raiseProgressEnd = progress(raiseProgress, 0.8f, 1.0f);
            float swayProgress = progress(ticks, swayStart, swayEnd);
            // Shifting ticks by 20 makes the lowering curve play from lowerStart+20 to
            // lowerEnd+20.
            float lowerProgress = Ease.outCubic(Ease.inOutElastic(progress(ticks - 20.0f, lowerStart, lowerEnd)));
            float raiseBackProgress = progress(ticks, raiseBackStart, raiseBackEnd);
            // Intensity builds up as sway progresses and is cancelled as raise-back completes.
            float swayIntensity = 2 * Ease.outCirc(swayProgress) - 2 * Ease.inCirc(raiseBackProgress);
            // At 19° and 30° per tick, the slow and fast sways repeat about every 18.9 and 12
            // ticks.
            float swayScaleSlow = Mth.sin(ticks * 19 * Mth.DEG_TO_RAD) * swayIntensity;
            float swayScaleFast = Mth.sin(ticks * 30 * Mth.DEG_TO_RAD) * swayIntensity;
            return new UseParams(raiseProgress, raiseProgressStart, raiseProgressMiddle, raiseProgressEnd, swayProgress, lowerProgress, raiseBackProgress, swayIntensity, swayScaleSlow, swayScaleFast);
        }
    }
}
