// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BlockEntity (host; not the real game).
package net.minecraft.world.level.block.entity;

public abstract class BlockEntity {
}
