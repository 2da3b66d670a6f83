// Stand-in for NeoForge's ClientPlayerNetworkEvent: the client player's connection events the mod listens to.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
