package com.example.companionbonds.data;

/** A gift a partner found and is holding until its trainer accepts it. */
public class PendingGift {
    // Item registry id, e.g. "minecraft:diamond"; blank means no gift.
    public String item;
    public int count = 1;
    // "common", "rare" or "special"; null counts as common.
    public String rarity;
}
