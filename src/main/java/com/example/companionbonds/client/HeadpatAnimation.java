package com.example.companionbonds.client;

import net.minecraft.world.entity.player.Player;

/**
 * The petting arm's stroke: a side-to-side sweep that dips onto the head at the middle of each pass.
 * Rotations are absolute arm angles in degrees (third person); x/y/z are small offset units the
 * first-person hand scales down. Poses are for the right hand and mirrored for the left.
 */
public final class HeadpatAnimation {
    private static final float STROKE_SPEED = 0.55F;

    private HeadpatAnimation() {}

    /** Nothing is tuned from files: a reload just drops any running pat. */
    public static void reload() {
        HeadpatAnimationState.clear();
    }

    public static ArmPose armPose(boolean leftHanded, Player player, float partialTick) {
        float stroke = (float) Math.sin(HeadpatAnimationState.animationTicks(player, partialTick) * STROKE_SPEED);
        float press = 1.0F - stroke * stroke;
        float side = leftHanded ? -1.0F : 1.0F;
        return new ArmPose(
                side * stroke * 1.5F,
                press * 2.0F,
                0.0F,
                -85.0F + press * 8.0F,
                side * (-10.0F + stroke * 12.0F),
                side * stroke * 4.0F
        );
    }

    public record ArmPose(float x, float y, float z, float xRotDeg, float yRotDeg, float zRotDeg) {}
}
