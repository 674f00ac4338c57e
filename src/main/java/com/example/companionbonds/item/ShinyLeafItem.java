package com.example.companionbonds.item;

import net.minecraft.world.item.Item;

/** Given to a partner through ShinyLeafSystem (CompanionEvents handles the interaction). */
public class ShinyLeafItem extends Item {
    public ShinyLeafItem(Item.Properties properties) {
        super(properties);
    }
}
