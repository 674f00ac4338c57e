// Stand-in for NeoForge's net.neoforged.neoforge.registries.RegisterEvent, posted on the mod bus when registries fill (host; not the real loader).
package net.neoforged.neoforge.registries;

import net.neoforged.bus.api.Event;

public class RegisterEvent extends Event {
}
