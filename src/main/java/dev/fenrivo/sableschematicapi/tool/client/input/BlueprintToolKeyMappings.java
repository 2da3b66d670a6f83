package dev.fenrivo.sableschematicapi.tool.client.input;

import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

/** Key mappings of the blueprint tool. */
public final class BlueprintToolKeyMappings {
    private BlueprintToolKeyMappings() {
    }

    /**
     * The event is left untouched, so no key appears in the controls screen.
     */
    public static void register(RegisterKeyMappingsEvent event) {
        // No blueprint tool is in this build, so there is no key to register.
    }
}
