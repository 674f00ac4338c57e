// Stand-in for Minecraft's net.minecraft.core.DefaultedMappedRegistry (host; not the real game).
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

public class DefaultedMappedRegistry<T> extends MappedRegistry<T> implements DefaultedRegistry<T> {
    private final ResourceLocation defaultKey;

    public DefaultedMappedRegistry(String defaultKey) { this.defaultKey = ResourceLocation.parse(defaultKey); }

    @Override
    public ResourceLocation getDefaultKey() { return defaultKey; }

    /** Unknown ids give the default entry, unknown values the default key, as in the game. */
    @Override
    public T get(ResourceLocation id) {
        T value = id == null ? null : super.get(id);
        return value != null ? value : super.get(defaultKey);
    }

    @Override
    public ResourceLocation getKey(T value) {
        ResourceLocation key = super.getKey(value);
        return key != null ? key : defaultKey;
    }
}
