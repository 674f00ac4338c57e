// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks (host; not the real game): the vanilla blocks the mod names, plus a few ores and stone.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Blocks {
    public static final Block AIR = register("air");
    public static final Block STONE = register("stone");
    public static final Block COAL_ORE = register("coal_ore");
    public static final Block IRON_ORE = register("iron_ore");
    public static final Block DIAMOND_ORE = register("diamond_ore");
    public static final Block ANVIL = register("anvil");
    public static final Block BARREL = register("barrel");
    public static final Block BLAST_FURNACE = register("blast_furnace");
    public static final Block BREWING_STAND = register("brewing_stand");
    public static final Block CARTOGRAPHY_TABLE = register("cartography_table");
    public static final Block CAULDRON = register("cauldron");
    public static final Block CHIPPED_ANVIL = register("chipped_anvil");
    public static final Block COMPOSTER = register("composter");
    public static final Block CRAFTING_TABLE = register("crafting_table");
    public static final Block DAMAGED_ANVIL = register("damaged_anvil");
    public static final Block ENCHANTING_TABLE = register("enchanting_table");
    public static final Block FLETCHING_TABLE = register("fletching_table");
    public static final Block FURNACE = register("furnace");
    public static final Block GRINDSTONE = register("grindstone");
    public static final Block LECTERN = register("lectern");
    public static final Block LOOM = register("loom");
    public static final Block SMITHING_TABLE = register("smithing_table");
    public static final Block SMOKER = register("smoker");
    public static final Block STONECUTTER = register("stonecutter");

    private static Block register(String name) {
        // Each block here is a bare Block, unlike the game, where the furnace, barrel, anvils and
        // the rest are their own block classes with strength, sounds and block entities.
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), new Block());
    }
}
