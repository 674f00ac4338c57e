// Stand-in for Minecraft's net.minecraft.core.component.DataComponents (host; not the real game).
package net.minecraft.core.component;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class DataComponents {
    /**
     * A bare key with no codec or network codec, unlike the game's registered type.
     */
    public static final DataComponentType<Component> CUSTOM_NAME = Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE,
            ResourceLocation.withDefaultNamespace("custom_name"), new DataComponentType<Component>() { });
}
