// Stand-in for Minecraft's net.minecraft.advancements.AdvancementHolder (host; not the real game): the id only.
package net.minecraft.advancements;

import net.minecraft.resources.ResourceLocation;

public record AdvancementHolder(ResourceLocation id) {
}
