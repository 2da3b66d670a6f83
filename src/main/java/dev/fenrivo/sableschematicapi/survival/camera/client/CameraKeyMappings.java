package dev.fenrivo.sableschematicapi.survival.camera.client;

import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

/** Key mappings of the camera. */
public final class CameraKeyMappings {
    private CameraKeyMappings() {
    }

    /**
     * Registers nothing and leaves the event unchanged.
     */
    public static void register(RegisterKeyMappingsEvent event) {
        // No camera item is in this build, so there is no key to register.
    }
}
