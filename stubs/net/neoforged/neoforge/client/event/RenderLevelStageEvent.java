// Stand-in for NeoForge's net.neoforged.neoforge.client.event.RenderLevelStageEvent, posted on the
// game bus as a frame passes each render stage.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class RenderLevelStageEvent extends Event {
    /** Posted once a frame's entities are rendered, before its block entities. */
    public static class AfterEntities extends RenderLevelStageEvent {
    }
}
