package dev.fenrivo.sableschematicapi.client.frontier;

import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;

/** Client commands of the reveal effect. */
public final class SableFrontierClientCommands {
    private SableFrontierClientCommands() {
    }

    /**
     * Does nothing with the event, so subscribing it has no effect.
     */
    public static void register(RegisterClientCommandsEvent event) {
        // Nothing in this build offers the reveal effect a command, so none is registered.
    }
}
