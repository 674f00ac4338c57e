// Stand-in for Minecraft's net.minecraft.world.entity.HumanoidArm (host; not the real game).
package net.minecraft.world.entity;

public enum HumanoidArm { LEFT, RIGHT }
