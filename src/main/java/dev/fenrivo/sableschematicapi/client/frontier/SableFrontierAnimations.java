package dev.fenrivo.sableschematicapi.client.frontier;

import net.neoforged.neoforge.client.event.ClientTickEvent;

/** Moves the reveal effects on by one client tick. */
public final class SableFrontierAnimations {
    private SableFrontierAnimations() {
    }

    /**
     * The event is not used; only the tick itself matters.
     */
    public static void tick(ClientTickEvent.Post event) {
        ProjectorFrontierClientGroups.tick();
    }
}
