// Stand-in for Minecraft's net.minecraft.world.level.block.Block (host; not the real game).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import java.util.List;

public class Block implements ItemLike {
    private final BlockState defaultState = new BlockState(this);

    /** Stand-in only: the real one takes block properties. Register it in BuiltInRegistries.BLOCK. */
    public Block() { }

    public BlockState defaultBlockState() { return defaultState; }

    /** The item registered under the block's id, else air. */
    @Override
    public Item asItem() { return BuiltInRegistries.ITEM.get(BuiltInRegistries.BLOCK.getKey(this)); }

    /** Stand-in: a block drops one of its own item (nothing for blocks without one). */
    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity, Entity entity, ItemStack tool) {
        ItemStack drop = new ItemStack(state.getBlock());
        return drop.isEmpty() ? List.of() : List.of(drop);
    }

    @Override
    public String toString() { return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}"; }
}
