/*
 * Registers the mod's four items (bracelet, contest journal, shiny leaf, shiny crown) in a
 * deferred register under the "companion_bonds" namespace and lists them in the Tools and
 * Utilities creative tab. It also provides null-safe checks that tell whether a stack holds one of
 * these items, plus builders for leaf and crown stacks. register must be attached to the mod event
 * bus before any DeferredItem.get() call can resolve.
 */
package com.example.companionbonds.item;

import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class CompanionItems {
    /**
     * Each supplier below is only run when the registry event fires on the bus passed to register,
     * so the item instances do not exist at class load.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("companion_bonds");

    public static final DeferredItem<Item> FRIENDSHIP_BRACELET = ITEMS.register("friendship_bracelet",
            () -> new FriendshipBraceletItem(new Item.Properties()
                    .stacksTo(16)
                    .rarity(Rarity.UNCOMMON)));

    public static final DeferredItem<Item> CONTEST_JOURNAL = ITEMS.register("contest_journal",
            () -> new ContestJournalItem(new Item.Properties()
                    .stacksTo(1)
                    .rarity(Rarity.UNCOMMON)));

    public static final DeferredItem<Item> SHINY_LEAF = ITEMS.register("shiny_leaf",
            () -> new ShinyLeafItem(new Item.Properties().stacksTo(64).rarity(Rarity.UNCOMMON)));

    public static final DeferredItem<Item> SHINY_CROWN = ITEMS.register("shiny_crown",
            () -> new ShinyCrownItem(new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));

    private CompanionItems() {}

    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
    }

    /**
     * Other tabs are left untouched, and the items are added in the order listed.
     */
    public static void addCreativeTabItems(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.TOOLS_AND_UTILITIES) {
            event.accept(FRIENDSHIP_BRACELET);
            event.accept(CONTEST_JOURNAL);
            event.accept(SHINY_LEAF);
            event.accept(SHINY_CROWN);
        }
    }

    /**
     * Null and empty stacks give false. Either an instance of the item class or a match against
     * the registered item counts. The leaf and crown checks below follow the same pattern.
     */
    public static boolean isFriendshipBraceletItem(ItemStack stack) {
        return stack != null && !stack.isEmpty()
                && (stack.getItem() instanceof FriendshipBraceletItem || stack.is(FRIENDSHIP_BRACELET.get()));
    }

    public static boolean isShinyLeafItem(ItemStack stack) {
        return stack != null && !stack.isEmpty()
                && (stack.getItem() instanceof ShinyLeafItem || stack.is(SHINY_LEAF.get()));
    }

    public static boolean isShinyCrownItem(ItemStack stack) {
        return stack != null && !stack.isEmpty()
                && (stack.getItem() instanceof ShinyCrownItem || stack.is(SHINY_CROWN.get()));
    }

    /**
     * Counts below 1 become 1. Larger counts are passed through as given, even above the stack
     * limit of 64.
     */
    public static ItemStack shinyLeafStack(int count) {
        return new ItemStack(SHINY_LEAF.get(), Math.max(1, count));
    }

    public static ItemStack shinyCrownStack() {
        return new ItemStack(SHINY_CROWN.get());
    }
}
