// Stand-in for Minecraft's net.minecraft.client.renderer.ItemInHandRenderer (host; not the real renderer; mixin target only).
package net.minecraft.client.renderer;

public class ItemInHandRenderer {
}
