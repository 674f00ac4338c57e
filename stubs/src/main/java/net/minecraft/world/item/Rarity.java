// Stand-in for Minecraft's net.minecraft.world.item.Rarity (host; not the real game).
package net.minecraft.world.item;

public enum Rarity { COMMON, UNCOMMON, RARE, EPIC }
