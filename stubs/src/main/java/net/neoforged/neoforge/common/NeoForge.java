// Stand-in for NeoForge's net.neoforged.neoforge.common.NeoForge (host; not the real loader).
package net.neoforged.neoforge.common;

import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.IEventBus;

public class NeoForge {
    public static final IEventBus EVENT_BUS = new EventBus();
}
