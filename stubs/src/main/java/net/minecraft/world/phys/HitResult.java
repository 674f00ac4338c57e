// Stand-in for Minecraft's net.minecraft.world.phys.HitResult (host; not the real game).
package net.minecraft.world.phys;

public abstract class HitResult {
}
