/*
 * Poses a humanoid model for a headpat while rendering. It blends the main arm toward the angles
 * from HeadpatAnimation.armPose, damps the other arm's swing, and then copies the changes onto the
 * outer layers. The blend weight comes from HeadpatAnimationState.amount, so the pose fades in and
 * out with that state and changes nothing once the weight is 0.
 */
package com.example.companionbonds.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class HeadpatModelPose {
    private HeadpatModelPose() {}

    public static void apply(HumanoidModel<?> model, LivingEntity entity, float ageInTicks) {
        if (!(entity instanceof Player player) || model == null) return;
        // The partial tick is taken as age minus whole ticks, clamped to 0–1, so the renderer's
        // separate partial tick is not needed here.
        float partialTick = Math.max(0.0F, Math.min(1.0F, ageInTicks - player.tickCount));
        apply(model, player, partialTick);
    }

    public static void apply(HumanoidModel<?> model, Player player, float partialTick) {
        if (model == null || player == null) return;
        float amount = HeadpatAnimationState.amount(player, partialTick);
        // With no fade left, the model keeps its normal pose.
        if (amount <= 0.0F) return;

        // The patting arm is the player's main arm, and the other arm is the one that gets damped.
        boolean leftHanded = player.getMainArm() == HumanoidArm.LEFT;
        ModelPart patArm = leftHanded ? model.leftArm : model.rightArm;
        ModelPart otherArm = leftHanded ? model.rightArm : model.leftArm;
        HeadpatAnimation.ArmPose pose = HeadpatAnimation.armPose(leftHanded, player, partialTick);

        // Each rotation moves linearly from the current angle toward the target. At amount 0.5 it
        // lands halfway between the two.
        patArm.xRot = blend(patArm.xRot, radians(pose.xRotDeg()), amount);
        patArm.yRot = blend(patArm.yRot, radians(pose.yRotDeg()), amount);
        patArm.zRot = blend(patArm.zRot, radians(pose.zRotDeg()), amount);

        // Damp the free arm's swing while patting.
        otherArm.xRot *= 1.0F - amount * 0.20F;
        otherArm.zRot *= 1.0F - amount * 0.20F;

        // The sleeves, pants, jacket and hat copy their base parts, so the outer skin layer
        // follows the new arm angles.
        syncPlayerOuterLayers(model);
    }

    private static void syncPlayerOuterLayers(HumanoidModel<?> model) {
        if (model instanceof PlayerModel<?> playerModel) {
            playerModel.leftSleeve.copyFrom(model.leftArm);
            playerModel.rightSleeve.copyFrom(model.rightArm);
            playerModel.leftPants.copyFrom(model.leftLeg);
            playerModel.rightPants.copyFrom(model.rightLeg);
            playerModel.jacket.copyFrom(model.body);
            playerModel.hat.copyFrom(model.head);
        }
    }

    /**
     * Amount 0 keeps the current angle and amount 1 gives the target angle.
     */
    private static float blend(float current, float target, float amount) {
        return current * (1.0F - amount) + target * amount;
    }

    private static float radians(float degrees) {
        return (float) Math.toRadians(degrees);
    }
}
