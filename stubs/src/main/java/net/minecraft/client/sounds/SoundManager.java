// Stand-in for Minecraft's net.minecraft.client.sounds.SoundManager (host; not the real sound engine): sounds are recorded, not played.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    /** Stand-in only: every sound played, in order. */
    public final List<SoundInstance> played = new ArrayList<>();

    public void play(SoundInstance sound) {
        played.add(sound);
    }
}
