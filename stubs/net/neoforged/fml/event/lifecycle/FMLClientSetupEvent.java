// Stand-in for NeoForge's net.neoforged.fml.event.lifecycle.FMLClientSetupEvent, posted on the mod
// bus once the client is set up.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

public class FMLClientSetupEvent extends Event {
}
