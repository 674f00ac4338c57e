// Stand-in for Minecraft's net.minecraft.world.level.ItemLike (host; not the real game).
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item asItem();
}
