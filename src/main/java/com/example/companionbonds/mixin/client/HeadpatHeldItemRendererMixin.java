/*
 * Holds the first-person main-hand arm still and eases it into a stroking pose while the local
 * player is patting. Two variable modifiers replace the swing and equip progress passed into
 * `renderArmWithItem` with zero whenever `HeadpatAnimationState.isPatting` reports the local
 * player as patting. A head injection then reads the pat blend amount and the `HeadpatAnimation`
 * arm pose, scales an offset and three rotations by an eased version of that amount, and applies
 * them to the pose stack before the vanilla body renders the arm.
 */
package com.example.companionbonds.mixin.client;

import com.example.companionbonds.client.HeadpatAnimation;
import com.example.companionbonds.client.HeadpatAnimationState;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Freezes the hand's swing and equip progress while the player is patting,
 * then draws a subtle stroking motion at the hand/item level.
 */
@Mixin(value = ItemInHandRenderer.class, priority = 10)
public abstract class HeadpatHeldItemRendererMixin {
    /**
     * Among the float arguments of `renderArmWithItem`, index 2 is `swingProgress` (after
     * `partialTick` and `pitch`), so this replaces the swing value with 0 while patting and passes
     * it through otherwise.
     */
    @ModifyVariable(method = "renderArmWithItem", at = @At("HEAD"), ordinal = 2, argsOnly = true)
    private float companionbonds$freezeVanillaSwingDuringHeadpat(float swingProgress) {
        Minecraft client = Minecraft.getInstance();
        return client.player != null && HeadpatAnimationState.isPatting(client.player) ? 0.0F : swingProgress;
    }

    /**
     * Index 3 among the float arguments is `equipProgress`, so the equip-bob animation is zeroed
     * the same way; the check is against `client.player`, not the player argument.
     */
    @ModifyVariable(method = "renderArmWithItem", at = @At("HEAD"), ordinal = 3, argsOnly = true)
    private float companionbonds$freezeEquipDuringHeadpat(float equipProgress) {
        Minecraft client = Minecraft.getInstance();
        return client.player != null && HeadpatAnimationState.isPatting(client.player) ? 0.0F : equipProgress;
    }

    /**
     * Runs at method head, so the translate and rotations land on the pose stack before any
     * vanilla transform and the vanilla arm positioning stacks on top of them; it reads neither
     * progress argument.
     */
    @Inject(method = "renderArmWithItem", at = @At("HEAD"))
    private void companionbonds$headpatFirstPersonHand(
            AbstractClientPlayer player,
            float partialTick,
            float pitch,
            InteractionHand hand,
            float swingProgress,
            ItemStack stack,
            float equipProgress,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int combinedLight,
            CallbackInfo ci
    ) {
        // Only the main hand gets the stroking motion, so an off-hand item draws unchanged.
        if (hand != InteractionHand.MAIN_HAND) return;
        float amount = HeadpatAnimationState.amount(player, partialTick);
        // A zero or negative blend means no pat is fading in or out, so the pose stack is left
        // untouched.
        if (amount <= 0.0F) return;

        boolean leftHanded = player.getMainArm() == HumanoidArm.LEFT;
        // Mirrors the sideways offset for a left main arm so the hand moves toward the screen
        // centre from either side.
        float side = leftHanded ? -1.0F : 1.0F;
        // Smoothstep easing: for amount in 0..1 the curve starts and ends flat, e.g. 0.25 gives
        // 0.0625 * 2.5 = 0.15625, 0.5 gives 0.5 and 1 gives 1.
        float soft = amount * amount * (3.0F - 2.0F * amount);
        HeadpatAnimation.ArmPose pose = HeadpatAnimation.armPose(leftHanded, player, partialTick);
        // Each component is a fixed base plus a small share of the animated pose, all scaled by
        // `soft`; with `pose.x()` 0 and `soft` 1, a right-handed player gets 0.11 - 0.055 = 0.055
        // and a left-handed one -0.11 - 0.055 = -0.165.
        float x = (side * 0.11F - 0.055F + pose.x() * 0.03F) * soft;
        float y = (0.145F - pose.y() * 0.01F) * soft;
        float z = (-0.105F + pose.z() * 0.02F) * soft;
        // The X tilt has a fixed 10 degree base, so the hand still pitches when the pose's X
        // rotation is zero.
        float xRot = (10.0F + pose.xRotDeg() * 0.34F) * soft;
        float yRot = (pose.yRotDeg() * 0.85F) * soft;
        float zRot = (pose.zRotDeg() * 0.85F) * soft;

        // Translation comes first so the rotations pivot around the moved origin, and they apply
        // in X, Y, Z order; changing either order changes where the hand ends up.
        poseStack.translate(x, y, z);
        poseStack.mulPose(Axis.XP.rotationDegrees(xRot));
        poseStack.mulPose(Axis.YP.rotationDegrees(yRot));
        poseStack.mulPose(Axis.ZP.rotationDegrees(zRot));
    }
}
