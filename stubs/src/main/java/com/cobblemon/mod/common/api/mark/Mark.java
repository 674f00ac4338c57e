// Stand-in for Cobblemon's com.cobblemon.mod.common.api.mark.Mark (host; not the real mod).
package com.cobblemon.mod.common.api.mark;

import net.minecraft.resources.ResourceLocation;

/** A mark (ribbon/title) loaded from data/<namespace>/marks/<path>.json; one instance per identifier. */
public class Mark {
    private final ResourceLocation identifier;

    Mark(ResourceLocation identifier) {
        this.identifier = identifier;
    }

    public ResourceLocation getIdentifier() {
        return identifier;
    }

    public String getSerializedName() {
        return identifier.toString();
    }
}
