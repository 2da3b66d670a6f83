// Stand-in for NeoForge's NeoForge class: the game event bus, a real bus from net.neoforged:bus (which notes its
// listeners' event types for the start).
package net.neoforged.neoforge.common;

import host.ListeningBus;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public final class NeoForge {
    public static final IEventBus EVENT_BUS = new ListeningBus(BusBuilder.builder().build());

    private NeoForge() {
    }
}
