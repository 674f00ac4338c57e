// Stand-in for Minecraft's net.minecraft.world.item.CreativeModeTab (host; not the real game).
package net.minecraft.world.item;

import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    private CreativeModeTab() { }

    public interface Output {
        void accept(ItemLike item);
    }
}
