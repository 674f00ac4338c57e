// Stand-in for Minecraft's net.minecraft.client.resources.sounds.SimpleSoundInstance (host; not the real sound engine).
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

/**
 * Keeps only event, volume and pitch; the game's instance also has a source, position and
 * attenuation.
 */
public class SimpleSoundInstance implements SoundInstance {
    private final SoundEvent sound;
    private final float volume;
    private final float pitch;

    public SimpleSoundInstance(SoundEvent sound, float volume, float pitch) {
        this.sound = sound;
        this.volume = volume;
        this.pitch = pitch;
    }

    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch) {
        return new SimpleSoundInstance(sound, 0.25F, pitch);
    }

    public SoundEvent getSoundEvent() {
        return sound;
    }

    public float getVolume() {
        return volume;
    }

    public float getPitch() {
        return pitch;
    }
}
