// Stand-in for Minecraft's net.minecraft.world.item.Items (host; not the real game): the vanilla items the mod names or looks up by id.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Items {
    public static final Item AIR = register("air");
    public static final Item ITEM_FRAME = register("item_frame");
    public static final Item AMETHYST_SHARD = register("amethyst_shard");
    public static final Item APPLE = register("apple");
    public static final Item BONE_MEAL = register("bone_meal");
    public static final Item BREAD = register("bread");
    public static final Item COOKED_BEEF = register("cooked_beef");
    public static final Item DIAMOND = register("diamond");
    public static final Item EMERALD = register("emerald");
    public static final Item FEATHER = register("feather");
    public static final Item GLOW_BERRIES = register("glow_berries");
    public static final Item GOLD_NUGGET = register("gold_nugget");
    public static final Item GOLDEN_APPLE = register("golden_apple");
    public static final Item HONEYCOMB = register("honeycomb");
    public static final Item STRING = register("string");
    public static final Item SWEET_BERRIES = register("sweet_berries");
    public static final Item BEEF = register("beef");
    public static final Item PORKCHOP = register("porkchop");
    public static final Item COOKED_PORKCHOP = register("cooked_porkchop");
    public static final Item CHICKEN = register("chicken");
    public static final Item COOKED_CHICKEN = register("cooked_chicken");
    public static final Item MUTTON = register("mutton");
    public static final Item COOKED_MUTTON = register("cooked_mutton");
    public static final Item RABBIT = register("rabbit");
    public static final Item COOKED_RABBIT = register("cooked_rabbit");
    public static final Item COD = register("cod");
    public static final Item COOKED_COD = register("cooked_cod");
    public static final Item SALMON = register("salmon");
    public static final Item COOKED_SALMON = register("cooked_salmon");
    public static final Item POTATO = register("potato");
    public static final Item BAKED_POTATO = register("baked_potato");
    public static final Item KELP = register("kelp");
    public static final Item DRIED_KELP = register("dried_kelp");
    public static final Item SLIME_BALL = register("slime_ball");
    public static final Item STONE = register("stone");
    public static final Item COAL_ORE = register("coal_ore");
    public static final Item IRON_ORE = register("iron_ore");
    public static final Item DIAMOND_ORE = register("diamond_ore");

    private static Item register(String name) {
        // Every item here is a plain Item with default properties: unlike the game, the foods
        // carry no food component, and stone, the ores and air are not tied to their blocks.
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), new Item(new Item.Properties()));
    }
}
