// Stand-in for NeoForge's net.neoforged.bus.api.ICancellableEvent (host; not the real event bus).
package net.neoforged.bus.api;

public interface ICancellableEvent {
    default void setCanceled(boolean canceled) {
        ((Event) this).canceled = canceled;
    }

    default boolean isCanceled() {
        return ((Event) this).canceled;
    }
}
