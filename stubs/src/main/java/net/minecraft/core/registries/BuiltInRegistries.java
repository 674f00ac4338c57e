// Stand-in for Minecraft's net.minecraft.core.registries.BuiltInRegistries (host; not the real game).
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedMappedRegistry;
import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** Mods add entries with {@code Registry.register(BuiltInRegistries.ITEM, id, item)}. */
public final class BuiltInRegistries {
    public static final DefaultedRegistry<Block> BLOCK = new DefaultedMappedRegistry<>("minecraft:air");
    public static final DefaultedRegistry<Item> ITEM = new DefaultedMappedRegistry<>("minecraft:air");
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = new MappedRegistry<>();

    /** Loads the vanilla blocks and items, which register themselves (a no-op while they are loading). */
    private static final Object[] VANILLA = {Blocks.AIR, Items.AIR};

    private BuiltInRegistries() { }
}
