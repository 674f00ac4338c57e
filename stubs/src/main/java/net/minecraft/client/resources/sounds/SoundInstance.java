// Stand-in for Minecraft's net.minecraft.client.resources.sounds.SoundInstance (host; not the real sound engine).
package net.minecraft.client.resources.sounds;

public interface SoundInstance {
}
