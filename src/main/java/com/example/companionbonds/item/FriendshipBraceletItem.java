package com.example.companionbonds.item;

import net.minecraft.world.item.Item;

/** Held by a partner; FriendshipBraceletHeldItemManager and FriendshipBraceletLogic give it its effects. */
public class FriendshipBraceletItem extends Item {
    public FriendshipBraceletItem(Item.Properties properties) {
        super(properties);
    }
}
