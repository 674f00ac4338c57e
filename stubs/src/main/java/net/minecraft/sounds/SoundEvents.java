// Stand-in for Minecraft's net.minecraft.sounds.SoundEvents (host; not the real game).
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    public static final SoundEvent AMETHYST_BLOCK_CHIME = create("block.amethyst_block.chime");
    public static final Holder.Reference<SoundEvent> NOTE_BLOCK_CHIME = new Holder.Reference<>(create("block.note_block.chime"));
    public static final SoundEvent TOTEM_USE = create("item.totem.use");

    /**
     * Not registered anywhere, unlike the game's registered sound events.
     */
    private static SoundEvent create(String name) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace(name));
    }
}
