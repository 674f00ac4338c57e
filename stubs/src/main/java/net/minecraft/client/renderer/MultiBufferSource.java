// Stand-in for Minecraft's net.minecraft.client.renderer.MultiBufferSource (host; not the real renderer).
package net.minecraft.client.renderer;

public interface MultiBufferSource {
}
