// Stand-in for NeoForge's net.neoforged.bus.api.Event (host; not the real event bus).
package net.neoforged.bus.api;

public abstract class Event {
    boolean canceled;
}
