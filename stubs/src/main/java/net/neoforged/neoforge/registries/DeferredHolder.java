// Stand-in for NeoForge's net.neoforged.neoforge.registries.DeferredHolder (host; not the real loader).
package net.neoforged.neoforge.registries;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> {
    private final ResourceLocation id;
    /**
     * Filled by DeferredRegister's handler, not looked up from the registry.
     */
    T value;

    protected DeferredHolder(ResourceLocation id) {
        this.id = id;
    }

    public ResourceLocation getId() {
        return id;
    }

    public T get() {
        return Objects.requireNonNull(value, () -> "Trying to access unbound value: " + id);
    }

    public T value() {
        return get();
    }
}
