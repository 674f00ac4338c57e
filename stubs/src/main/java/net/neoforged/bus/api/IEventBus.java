// Stand-in for NeoForge's net.neoforged.bus.api.IEventBus (host; not the real event bus).
package net.neoforged.bus.api;

import java.util.function.Consumer;

public interface IEventBus {
    <T extends Event> void addListener(Consumer<T> listener);

    <T extends Event> T post(T event);
}
