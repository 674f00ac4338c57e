/*
 * A client mixin that runs after the humanoid model finishes its own animation setup, then passes
 * the model, the animated entity and its age in ticks to HeadpatModelPose to adjust the pose.
 */
package com.example.companionbonds.mixin.client;

import com.example.companionbonds.client.HeadpatModelPose;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Raises the petting arm on the player model (third person) once the vanilla pose is set up.
 */
@Mixin(HumanoidModel.class)
public abstract class HeadpatHumanoidModelMixin {
    /**
     * TAIL runs after vanilla has posed every limb, so the arm set here is not overwritten later
     * in the same setupAnim call.
     */
    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("TAIL"))
    private void companionbonds$headpatThirdPersonArm(
            LivingEntity entity,
            float limbSwing,
            float limbSwingAmount,
            float ageInTicks,
            float netHeadYaw,
            float headPitch,
            CallbackInfo ci
    ) {
        HeadpatModelPose.apply((HumanoidModel<?>) (Object) this, entity, ageInTicks);
    }
}
