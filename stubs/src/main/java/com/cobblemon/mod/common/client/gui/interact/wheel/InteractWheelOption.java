// Stand-in for Cobblemon's com.cobblemon.mod.common.client.gui.interact.wheel.InteractWheelOption (host; not the real mod).
package com.cobblemon.mod.common.client.gui.interact.wheel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import net.minecraft.resources.ResourceLocation;

import org.joml.Vector3f;

/** One button of the Pokémon interaction wheel; pressing it runs onPress. */
public final class InteractWheelOption {
    private final ResourceLocation iconResource;
    private final boolean enabled;
    private final String tooltipText;
    private final Function0<Unit> onPress;

    /**
     * secondaryIconResource and colour are dropped here; Cobblemon's option keeps both.
     */
    public InteractWheelOption(ResourceLocation iconResource, ResourceLocation secondaryIconResource, boolean enabled,
                               String tooltipText, Function0<Vector3f> colour, Function0<Unit> onPress) {
        this.iconResource = iconResource;
        this.enabled = enabled;
        this.tooltipText = tooltipText;
        this.onPress = onPress;
    }

    public ResourceLocation getIconResource() {
        return iconResource;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public String getTooltipText() {
        return tooltipText;
    }

    public Function0<Unit> getOnPress() {
        return onPress;
    }
}
