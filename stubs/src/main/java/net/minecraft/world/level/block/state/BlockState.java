// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockState (host; not the real game).
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

public class BlockState {
    private final Block block;

    /** Stand-in only: use Block.defaultBlockState(). */
    public BlockState(Block block) { this.block = block; }

    public Block getBlock() { return block; }

    public boolean is(Block block) { return this.block == block; }
}
