// Stand-in for Minecraft's net.minecraft.core.DefaultedRegistry (host; not the real game).
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

public interface DefaultedRegistry<T> extends Registry<T> {
    ResourceLocation getDefaultKey();
}
